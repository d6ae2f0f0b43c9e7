/*
 * Declares an empty class with no fields or methods.
 */
package com.garnero.consumer.component;

public class TourCard {
}
