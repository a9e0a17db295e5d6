package com.solbeno.freshfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeno.util.NumberUtil;
import com.solbeno.util.TimeUtil;
import com.solbeno.util.VerifyUtil;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class UtilRulesTest extends AppTestBase {

    // TimeUtil as the lists, the order screen and the countdowns use it.
    @Test
    public void timeUtilFormatsAndCountsDown() {
        long t = new GregorianCalendar(2024, 0, 5, 7, 8, 9).getTimeInMillis();
        assertEquals("2024-01-05 07:08:09", TimeUtil.longFormatDateTime(t));
        assertEquals("2024-01-05", TimeUtil.longFormatDate(t));
        assertEquals(-1500, TimeUtil.getTimePoor(1000, 2500));
        long left = 2 * 86400 + 3 * 3600 + 4 * 60 + 5;
        assertEquals(51, TimeUtil.getDiffHour(left));
        assertEquals(4, TimeUtil.getDiffMinute(left));
        assertEquals(5, TimeUtil.getDiffSecond(left));
        assertEquals(0, TimeUtil.getDiffHour(-5));
        assertEquals(0, TimeUtil.getDiffSecond(-5));
        assertEquals("2天3时4分5秒", TimeUtil.formatDiffDate(left));
        assertEquals("1天5秒", TimeUtil.formatDiffDate(86405));
        assertEquals("", TimeUtil.formatDiffDate(0));
    }

    // NumberUtil: a phone number is 1 and ten more digits.
    @Test
    public void phoneNumberPattern() {
        assertTrue(NumberUtil.patternPhoneNumber("13800000000"));
        assertFalse(NumberUtil.patternPhoneNumber("1380000000"));
        assertFalse(NumberUtil.patternPhoneNumber("138000000000"));
        assertFalse(NumberUtil.patternPhoneNumber("23800000000"));
        assertFalse(NumberUtil.patternPhoneNumber("1380000000a"));
        assertFalse(NumberUtil.patternPhoneNumber(null));
    }

    // VerifyUtil: params in the query, verify = sha1 of the sorted "k:v" parts and the body.
    @Test
    public void verifyUtilSignsRequests() throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("b", "2");
        p.put("a", "1");
        assertEquals("http://h/p?b=2&a=1&verify=" + sha1("a:1b:2body:{}"), VerifyUtil.generateVerifiedUrl("http://h/p", p, "{}"));
        assertEquals("http://h/p?b=2&a=1&verify=" + sha1("a:1b:2"), VerifyUtil.generateVerifiedUrl("http://h/p", p, ""));
        assertEquals(sha1("a:1b:2body:x"), VerifyUtil.getVerifiedCode("http://h/p", p, "x"));
        Map<String, String> m = VerifyUtil.generateParamsMap();
        assertEquals("1", m.get("openid"));
        assertTrue(Math.abs(Long.parseLong(m.get("systime")) - System.currentTimeMillis()) < 60000);
        assertEquals("2", VerifyUtil.getMapToJson(p).getString("b"));
    }

    private static String sha1(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, d));
    }
}
