package com.midabex.homebuh;

/**
 * Raw-resource ids of the SQL scripts that HomeBuhProvider's DatabaseHelper runs (src/main/res/raw).
 * Each script is split on ";;", one statement per piece; a piece starting with '-' is a comment.
 * createTablesA-E build the current schema (version 39) on a new database, namedTemplate fills in
 * the default rows for a new user (its "nameid" is replaced with the user's id), qrCodeTable
 * creates QRCodeTransaction, and upgradeToN takes a database at version N on to the next version.
 */
public final class SqlScripts {
    public static final int createTablesA = R.raw.create_tables_a;
    public static final int createTablesB = R.raw.create_tables_b;
    public static final int createTablesC = R.raw.create_tables_c;
    public static final int createTablesD = R.raw.create_tables_d;
    public static final int createTablesE = R.raw.create_tables_e;
    public static final int namedTemplate = R.raw.named_template;
    public static final int qrCodeTable = R.raw.qr_code_table;
    public static final int upgradeTo2 = R.raw.upgrade_to_2;
    public static final int upgradeTo4 = R.raw.upgrade_to_4;
    public static final int upgradeTo8 = R.raw.upgrade_to_8;
    public static final int upgradeTo9 = R.raw.upgrade_to_9;
    public static final int upgradeTo10 = R.raw.upgrade_to_10;
    public static final int upgradeTo12 = R.raw.upgrade_to_12;
    public static final int upgradeTo13 = R.raw.upgrade_to_13;
    public static final int upgradeTo14 = R.raw.upgrade_to_14;
    public static final int upgradeTo15 = R.raw.upgrade_to_15;
    public static final int upgradeTo16 = R.raw.upgrade_to_16;
    public static final int upgradeTo17 = R.raw.upgrade_to_17;
    public static final int upgradeTo18 = R.raw.upgrade_to_18;
    public static final int upgradeTo19 = R.raw.upgrade_to_19;
    public static final int upgradeTo21 = R.raw.upgrade_to_21;
    public static final int upgradeTo22 = R.raw.upgrade_to_22;
    public static final int upgradeTo23 = R.raw.upgrade_to_23;
    public static final int upgradeTo23Extra = R.raw.upgrade_to_23_extra;
    public static final int upgradeTo24 = R.raw.upgrade_to_24;
    public static final int upgradeTo24Extra = R.raw.upgrade_to_24_extra;
    public static final int upgradeTo25 = R.raw.upgrade_to_25;
    public static final int upgradeTo26 = R.raw.upgrade_to_26;
    public static final int upgradeTo27 = R.raw.upgrade_to_27;
    public static final int upgradeTo28 = R.raw.upgrade_to_28;
    public static final int upgradeTo29 = R.raw.upgrade_to_29;
    public static final int upgradeTo30 = R.raw.upgrade_to_30;
    public static final int upgradeTo30Extra = R.raw.upgrade_to_30_extra;
    public static final int upgradeTo31 = R.raw.upgrade_to_31;
    public static final int upgradeTo32 = R.raw.upgrade_to_32;
    public static final int upgradeTo33 = R.raw.upgrade_to_33;
    public static final int upgradeTo34 = R.raw.upgrade_to_34;
    public static final int upgradeTo35 = R.raw.upgrade_to_35;
    public static final int upgradeTo36 = R.raw.upgrade_to_36;
    public static final int upgradeTo37 = R.raw.upgrade_to_37;
    public static final int upgradeTo38 = R.raw.upgrade_to_38;

    private SqlScripts() {
    }
}
