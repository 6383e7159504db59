package com.welnevia;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class FunctionStatedTest {

    @Test
    public void answersEachFunctionAndNoOther() {
        FunctionStated stated = new FunctionStated(true, false, true, false, true, false);
        assertEquals(Arrays.asList(true, false, true, false, true, false, false, false), Arrays.asList(
                stated.hasSupport(FunctionStated.EXIT), stated.hasSupport(FunctionStated.ENABLE_FLOAT_BALL),
                stated.hasSupport(FunctionStated.LOGOUT), stated.hasSupport(FunctionStated.USER_CENTER),
                stated.hasSupport(FunctionStated.QUERY_SKU_DETAIL), stated.hasSupport(FunctionStated.GUEST_UPGRADE),
                stated.hasSupport("PAY"), stated.hasSupport(null)));
    }
}
