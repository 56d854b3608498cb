package util.crypto.block;

/**
 * CharMixer - 双字符混淆器/打乱方法
 * 
 * 使用乘法和模运算对两个字符数组中的状态进行混淆
 */
public class CharMixer {
    static final int PRIME_MULTIPLIER = 32718;
    static final int PRIME_OFFSET = 0xFFFF;      // 65535
    
    /**
     * 对两个字符数组进行混淆打乱操作
     * 
     * @param data1 第一个字符数组
     * @param data2 第二个字符数组
     * @param index 当前处理的索引位置
     * 
     * 算法说明：
     * 1. 不同索引的字符相互影响
     * 2. 使用乘法和模运算实现简单的混淆
     */
    public static void mix(char[] data1, char[] data2, int index) {
        // 计算第一个字符的新值：(data1[index % 4] * PRIME_MULTIPLIER + data2[(index + 2) % 4]) % PRIME_OFFSET
        int firstOperand = data1[index % 4] * PRIME_MULTIPLIER;
        char secondOperand = data2[(index + 2) % 4];
        char result1 = (char) ((firstOperand + secondOperand) % PRIME_OFFSET);
        
        // 计算第二个字符的新值：(data1[(index + 3) % 4] * PRIME_MULTIPLIER + data2[(index + 2) % 4]) / PRIME_OFFSET
        int storedIndex = (index + 3) % 4;
        char result2 = (char) ((data1[storedIndex] * PRIME_MULTIPLIER + secondOperand) / PRIME_OFFSET);
        
        // 应用混淆结果
        data1[storedIndex] = result1;
        data2[storedIndex] = result2;
    }
}
