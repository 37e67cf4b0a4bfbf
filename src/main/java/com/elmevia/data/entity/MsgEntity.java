package com.elmevia.data.entity;

/**
 * A message of the user's message list.
 */
public class MsgEntity {
}
