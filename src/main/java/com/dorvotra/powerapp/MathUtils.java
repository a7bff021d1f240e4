package com.dorvotra.powerapp;

import java.math.BigDecimal;

public class MathUtils
{

    /**
     * 两个Double做除法运算。
     * 提供（相对）精确的除法运算，如果出现无限循环，则由scale参数指 定精度，以后的数字四舍五入。
     * 
     * @param v1
     *            被除数
     * @param v2
     *            除数
     * @param scale
     *            表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale)
    {
        if (scale < 0)
        {
            throw new IllegalArgumentException(" the scale must be "
                    + "a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取百分比
     * 
     * @param v1
     *            被除数
     * @param v2
     *            除数
     */
    public static int getPercent(double v1, double v2)
    {
        double result = div(v1, v2, 2);
        return (int) Math.round(100 * result);
    }
}
