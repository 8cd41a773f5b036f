package com.norvabex.sspsdk.internal;

/**
 * The pingback event codes: each code's type name and, for failure codes, its error code.
 */
public final class PingbackTypes {
    private static final Object[][] TABLE = {
            {10, "trk_send", null},
            {11, "trk_ok", null},
            {12, "fill", null},
            {13, "trk_fail", "1301"},
            {14, "adx_send", null},
            {15, "adx_ok", null},
            {16, "adx_fail", "1601"},
            {17, "adx_timeout", "1701"},
            {18, "ptrk_send", null},
            {19, "ptrk_ok", null},
            {20, "ptrk_fail", "2001"},
            {21, "ptrk_timeout", "2101"},
            {30, "rsp", null},
            {31, "rsp_fail", "3101"},
            {40, "crt_load", null},
            {41, "crt_fail", "4101"},
            {52, "adn", null},
    };

    private PingbackTypes() {
    }

    private static Object[] row(int code) {
        for (Object[] row : TABLE) {
            if ((Integer) row[0] == code) {
                return row;
            }
        }
        return null;
    }

    /** The code's type name, or the code itself when the table lacks it. */
    public static String getTypeName(int code) {
        Object[] row = row(code);
        return row == null ? String.valueOf(code) : (String) row[1];
    }

    /** The error code of a failure code, else "" (no error code). */
    public static String getErrorCode(int code) {
        Object[] row = row(code);
        return row == null || row[2] == null ? "" : (String) row[2];
    }
}
