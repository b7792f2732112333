package com.ixdeto.thebeast.utils;

public class NumUtils {
    /**
     * Each non-zero digit gets the unit of its place counted from the right (万 stays after a 零),
     * a run of 零 becomes one and a 零 before 万 or at the end is dropped; for example, 12 gives
     * 一十二 and 1005 gives 一千零五. The units cover nine places, and a minus sign fails
     * Integer.parseInt.
     */
    public static String format(int number){

        String[] nums = new String[]{"零","一","二","三","四","五","六","七","八","九",};
        String[] units = new String[]{"","十","百","千","万","十","百","千","亿" };

        String s = String.valueOf(number);
        System.out.println(s);

        StringBuffer sb = new StringBuffer();

        int unitPos = 0;

        for(int i=0; i<s.length(); i++){
            int index = Integer.parseInt(String.valueOf(s.charAt(i)));  // 得到字符串的第i位的值
            sb.append(nums[index]);       // 添加值对应的中文数字
        }

        int j =String.valueOf(sb).length();

        while(j > 0){
            if (sb.charAt(j - 1) != '零' || unitPos == 4) sb=sb.insert(j, units[unitPos]);      // 从末位起依次在每个数字后插入单位
            j--;
            unitPos++;
        }

        return sb.toString().replaceAll("零+", "零").replaceAll("零(万|$)", "$1").replace("亿万", "亿");
    }
}
