/*
 * Empty model class with no fields or methods.
 */
package com.midabex.newhomebuh.domain.models.qr.qrapi;

public class QrApiModel {
}
