/*
 * Checks that PhoneUtils.getPhoneType maps numbers to an operator code, using two prefixes per
 * operator and several malformed inputs. It also checks that WebJsAPI.queryUserRingBase answers
 * numbers that are not China Mobile numbers, through its callback and before the call returns,
 * with the parameter-error result. The China Mobile number must not add a third parameter error to
 * the answers.
 */
package com.elmevia.util;

import static org.junit.Assert.assertEquals;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.MobBizOperateResultEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The operator of a number: 2 China Mobile, 1 Unicom, 0 Telecom, -1 none; only China Mobile
 * numbers pass WebJsAPI's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {

    @Test
    public void operatorOfNumber() {
        PhoneUtils phoneUtils = PhoneUtils.getInstance();
        // Each operator is checked on two prefixes: 138 and 187 give 2, 130 and 186 give 1, and
        // 133 and 189 give 0.
        assertEquals(2, phoneUtils.getPhoneType("13812345678"));
        assertEquals(2, phoneUtils.getPhoneType("18712345678"));
        assertEquals(1, phoneUtils.getPhoneType("13012345678"));
        assertEquals(1, phoneUtils.getPhoneType("18612345678"));
        assertEquals(0, phoneUtils.getPhoneType("13312345678"));
        assertEquals(0, phoneUtils.getPhoneType("18912345678"));
        // Null, the empty string, a ten-digit number and a number starting with 120 are all
        // expected to give -1.
        assertEquals(-1, phoneUtils.getPhoneType(null));
        assertEquals(-1, phoneUtils.getPhoneType(""));
        assertEquals(-1, phoneUtils.getPhoneType("1381234567"));
        assertEquals(-1, phoneUtils.getPhoneType("12012345678"));
    }

    @Test
    public void onlyChinaMobileNumbersPassTheBridge() {
        WebJsAPI api = WebJsAPI.getInstance(RuntimeEnvironment.getApplication());
        final List<String> answers = new ArrayList<>();
        WebJsAPI.ResultCallback callback = new WebJsAPI.ResultCallback() {
            @Override
            public void onResult(MobBizOperateResultEntity entity) {
                answers.add(entity.getCode() + " " + entity.getMessage());
            }
        };
        // A Telecom number and a non-number; both are expected to have answered before the size
        // check on the next line runs.
        api.queryUserRingBase("18912345678", callback);
        api.queryUserRingBase("abc", callback);
        assertEquals(2, answers.size());
        assertEquals("0 参数异常", answers.get(0));
        api.queryUserRingBase("13812345678", callback);
        // The message argument prints the collected answers if the count is wrong. The count stays
        // 2 whether the China Mobile call answers later or not at all.
        assertEquals(answers.toString(), 2, Collections.frequency(answers, "0 参数异常"));
    }
}
