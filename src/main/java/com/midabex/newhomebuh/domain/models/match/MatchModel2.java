/*
 * Empty model class with no fields or methods.
 */
package com.midabex.newhomebuh.domain.models.match;

public class MatchModel2 {
}
