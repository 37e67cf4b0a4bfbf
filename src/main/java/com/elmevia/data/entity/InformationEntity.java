package com.elmevia.data.entity;

/**
 * An information item of the server.
 */
public class InformationEntity {
}
