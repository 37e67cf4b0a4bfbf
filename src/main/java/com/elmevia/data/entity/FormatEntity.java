package com.elmevia.data.entity;

/**
 * The payload of an upload url reply.
 */
public class FormatEntity {
}
