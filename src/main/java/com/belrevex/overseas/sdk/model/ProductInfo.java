package com.belrevex.overseas.sdk.model;

/** A product as the server lists it; the game gets the same fields as a PayProduct. */
public class ProductInfo extends PayProduct {
}
