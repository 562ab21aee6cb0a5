/*
 * An empty model class with no fields or methods.
 */
package com.belrevex.overseas.sdk.model;

public class ChannelInfo {
}
