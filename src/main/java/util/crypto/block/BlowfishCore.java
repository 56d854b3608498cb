package util.crypto.block;

/**
 * BlowfishCore - Blowfish风格的分组密码核心实现
 * 
 * 结构：Feistel网络，使用P数组（子密钥）和4个S盒
 */
public class BlowfishCore {
    
    /**
     * 执行Blowfish加密或解密操作
     * 
     * @param left 输入块的左32位
     * @param right 输入块的右32位
     * @param encrypt true表示加密，false表示解密
     * @param rounds 加密轮数
     * @param p Blowfish的P数组（子密钥）
     * @param sBoxes S盒（4个256的S盒）
     * @param result 输出参数，存放处理后的[右32位, 左32位]
     */
    public static void crypt(int left, int right, boolean encrypt, int rounds, 
            int[] p, int[][] sBoxes, int[] result) {
        
        // 如果是解密，反转P数组
        if (!encrypt) {
            reverseArray(p);
        }

        // Feistel网络处理（轮循环）
        int i = 0;
        while (i < rounds) {
            // 核心轮处理：子密钥与左半部分异或，然后通过Feistel函数
            int temp = left ^ p[i];
            left = right ^ feistel(temp, sBoxes);
            right = temp;
            i++;
        }

        // 最后一轮：左右半部分与最后两个子密钥异或
        left ^= p[p.length - 2];
        right ^= p[p.length - 1];

        // 如果是解密，恢复P数组原始顺序
        if (!encrypt) {
            reverseArray(p);
        }

        // 输出结果：交换左右顺序（标准Blowfish输出）
        result[0] = right;
        result[1] = left;
    }

    /**
     * 反转整数数组（交换两端元素）
     */
    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }

    /**
     * Blowfish的核心Feistel函数（"F函数"）
     * 
     * @param input 32位输入值
     * @param sBoxes S盒数组
     * @return 32位输出值
     */
    private static int feistel(int input, int[][] sBoxes) {
        // 从S盒查询并组合结果，按输入的四个字节（从高到低）索引
        int result = (sBoxes[0][input >>> 24]
                + sBoxes[1][(input >>> 16) & 0xFF] ^ sBoxes[2][(input >>> 8) & 0xFF])
                + sBoxes[3][input & 0xFF];
        return result;
    }
}
