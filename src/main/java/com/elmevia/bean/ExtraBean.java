/*
 * Declares no fields or methods, so an instance conveys nothing beyond its class.
 */
package com.elmevia.bean;

public class ExtraBean {
}
