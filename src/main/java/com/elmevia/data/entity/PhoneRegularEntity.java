package com.elmevia.data.entity;

/**
 * A number rule of the server.
 */
public class PhoneRegularEntity {
}
