// Stand-in for com.yandex.metrica.Revenue of the Yandex AppMetrica analytics SDK (not served by
// Maven Central). A purchase amount reported through YandexMetrica.reportRevenue.
package com.yandex.metrica;

import java.util.Currency;

/**
 * Holds one purchase's price in micros, currency, product id, payload and optional receipt, copied
 * from the builder by build() into final fields; YandexMetrica.reportRevenue logs only the price,
 * currency and product id.
 */
public final class Revenue {
    final long priceMicros;
    final Currency currency;
    final String productID;
    final String payload;
    final Receipt receipt;

    private Revenue(Builder builder) {
        priceMicros = builder.priceMicros;
        currency = builder.currency;
        productID = builder.productID;
        payload = builder.payload;
        receipt = builder.receipt;
    }

    public static Builder newBuilderWithMicros(long priceMicros, Currency currency) {
        return new Builder(priceMicros, currency);
    }

    public static final class Builder {
        private final long priceMicros;
        private final Currency currency;
        private String productID;
        private String payload;
        private Receipt receipt;

        private Builder(long priceMicros, Currency currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public Builder withProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder withPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder withReceipt(Receipt receipt) {
            this.receipt = receipt;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }

    /**
     * The store receipt of a purchase: its original data and signature.
     */
    public static final class Receipt {
        final String data;
        final String signature;

        private Receipt(Builder builder) {
            data = builder.data;
            signature = builder.signature;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String data;
            private String signature;

            private Builder() {
            }

            public Builder withData(String data) {
                this.data = data;
                return this;
            }

            public Builder withSignature(String signature) {
                this.signature = signature;
                return this;
            }

            public Receipt build() {
                return new Receipt(this);
            }
        }
    }
}
