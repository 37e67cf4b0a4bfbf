/*
 * Callback whose selection hook does nothing by default; subclasses override it to receive the
 * chosen RingEntity.
 */
package com.elmevia.manager;

import com.elmevia.data.entity.RingEntity;

/**
 * <ul>
 * <strong>Description : 铃声监听回调</strong>
 * </ul>
 */

public class RingEntityListener {
    public void onRingSelected(RingEntity selectedRingEntity) {}
}
