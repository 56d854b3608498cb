package util.crypto.block;

/**
 * CharScrambler - 字符混淆置换处理器
 * 
 * 使用固定轮数的移位、异或和加法运算，结合密钥和轮常量对两个字符进行相互混淆
 */
public class CharScrambler {
    
    /**
     * 解密/混淆操作
     * 通过16轮循环的位操作和密钥混淆，处理两个字符的数据
     * 
     * @param data 待处理的字符数组，长度不少于2
     * @param k0 混淆密钥0（字符）
     * @param k1 混淆密钥1（字符）
     * @param k2 混淆密钥2（字符）
     * @param k3 混淆密钥3（字符）
     */
    public static void decrypt(char[] data, char k0, char k1, char k2, char k3) {
        char sum = 0xE370;    // 初始常量
        char delta = 0x9E37;  // 轮常量
        int rounds = 16;      // 固定轮数
        
        // 16轮位操作混淆循环
        for (int i = 0; i < rounds; i++) {
            char y = data[1];
            char z = data[0];
            
            // 处理第二个字符（修改data[1]）
            y -= (char) ((((z << 4) + k2) ^ (z + sum)) ^ ((z >>> 5) + k3));
            data[1] = y;
            
            // 处理第一个字符（修改data[0]）
            z -= (char) ((((y << 4) + k0) ^ (y + sum)) ^ ((y >>> 5) + k1));
            data[0] = z;
            
            // 更新总和（向后减）
            sum -= delta;
        }
    }
}
