/*
 * Checks that StringUtils.signParams sorts the whole "key=value" strings, joins them with &,
 * appends the salt and MD5-hashes the result, whatever the input order, and that md5 matches the
 * standard test vector for "abc".
 */
package com.allatia.shanqi.http;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void signSortsWholeParamsJoinsThemAndSaltsTheMd5() throws Exception {
        String sign = StringUtils.signParams(Arrays.asList("userId=7", "token=abc", "sn=x1"));
        assertEquals(StringUtils.md5("sn=x1&token=abc&userId=7YOUR_SIGN_SALT"), sign);
        assertEquals(sign, StringUtils.signParams(Arrays.asList("sn=x1", "userId=7", "token=abc")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5("abc"));
    }
}
