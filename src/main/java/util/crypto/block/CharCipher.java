package util.crypto.block;

/**
 * CharCipher - 字符序列置换加密
 * 
 * 根据位掩码对字符进行重新排列，实现简单的置换
 */
public class CharCipher {
    
    /**
     * 字符置换函数
     * 
     * 根据掩码对字符进行重新分配：
     * - 掩码中1位对应的字符优先放在前4个位置
     * - 其余字符依次放在第4个位置之后；后段已满时放回前段
     * 
     * @param mask 控制字符重新排列的位掩码
     * @param source 原始字符数组
     * @return 置换后的新字符数组
     */
    public static char[] permute(long mask, char[] source) {
        int length = source.length;
        
        // 初始化结果数组
        char[] output = new char[length];
        int frontIndex = 0;
        int backIndex = 4;
        int counter = 0;
        
        // 遍历源字符数组并根据掩码进行重新排列
        while (counter < source.length) {
            // mask >>> counter：将第counter位移到最低位
            // & 1L：取最低位，判断是1还是0
            if (((mask >>> counter) & 1L) == 1L && (frontIndex < 4) || (backIndex >= length)) {
                output[frontIndex] = source[counter];
                frontIndex++;
            } else {
                output[backIndex] = source[counter];
                backIndex++;
            }
            counter++;
        }
        return output;
    }
}
