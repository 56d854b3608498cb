/*
 * Runs a 16-round Feistel cipher over one 64-bit block that is held as four 16-bit chars. It uses
 * 18 subkeys and the four S-boxes read from the shared BlowfishTables state. processBlock packs
 * the chars into two ints and runs the rounds through feistel. It then mixes in the last two
 * subkeys and writes the result back into the same char array. Decryption reuses the same round
 * loop by reversing the subkey array in place before and after.
 */
package util.crypto.block;

/**
 * BlockCipher - 分组密码处理器
 * 
 * 使用16轮Feistel网络结构进行加密/解密
 * 支持Blowfish风格的32位整数块加密
 */
public class BlockCipher {
    
    /**
     * 反转32位整数数组（解密时使用）
     * 
     * @param data 整数数组
     */
    private static void reverseArray(int[] data) {
        for (int i = 0; i < data.length / 2; i++) {
            int temp = data[i];
            data[i] = data[data.length - i - 1];
            data[data.length - i - 1] = temp;
        }
    }

    /**
     * Feistel轮函数
     * 
     * 将32位输入拆分为4个8位字节，各自通过BlowfishTables中的S盒进行替换，
     * 然后通过XOR和加法操作组合
     * 
     * @param input 32位输入
     * @return 32位输出
     */
    private static int feistel(int input) {
        int[][] sBoxes = BlowfishTables.state.sBoxes;
        
        // 提取4个字节并通过S盒
        int b0 = input >>> 24;
        int b1 = (input >>> 16) & 0xFF;
        int b2 = (input >>> 8) & 0xFF;
        int b3 = input & 0xFF;
        
        // Java binds + tighter than ^, so this computes ((S0 + S1) ^ S2) + S3, and each addition
        // wraps modulo 2^32.
        int result = (sBoxes[0][b0]
                + sBoxes[1][b1]
                ^ sBoxes[2][b2])
                + sBoxes[3][b3];
        
        return result;
    }

    /**
     * 处理一个64位块的加密或解密
     * 
     * @param block 长度为4的字符数组，代表两个32位字
     * @param subKeys 子密钥数组（18个32位值：16轮的P密钥 + 2个额外的密钥）
     * @param encrypt true表示加密，false表示解密
     * @return 长度为2的整数数组，代表处理后的两个32位值
     */
    public static int[] processBlock(char[] block, int[] subKeys, boolean encrypt) {
        // 将长度为4的字符数组组装为两个32位整数
        int left = (block[0] << 16) + block[1];
        // Each char supplies 16 bits, so 0x1234 and 0x5678 give 0x12345678.
        int right = (block[2] << 16) + block[3];

        // 解密模式时反转子密钥
        if (!encrypt) {
            // subKeys must hold at least 18 entries. The caller's array is reversed in place and
            // restored before returning, so it is only seen reversed during this call.
            reverseArray(subKeys);
        }

        // 16轮处理循环
        int i = 0;
        do {
            // 核心轮处理逻辑
            int newRight = left ^ subKeys[i];
            left = right ^ feistel(newRight);
            right = newRight;
        } while (++i < 16);

        // 最后的步骤：将最后两个子密钥应用到结果上
        int finalRight = left ^ subKeys[16];
        // The halves are swapped on output, so the first word written back comes from right.
        int finalLeft = subKeys[17] ^ right;

        int[] result = new int[2];
        result[0] = finalLeft;
        result[1] = finalRight;

        // 将结果拆回字符数组
        block[0] = (char) (finalLeft >>> 16);
        block[1] = (char) finalLeft;
        block[2] = (char) (finalRight >>> 16);
        block[3] = (char) finalRight;

        // 解密模式时恢复子密钥
        if (!encrypt) {
            reverseArray(subKeys);
        }

        return result;
    }
}
