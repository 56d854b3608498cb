package util.crypto.block;

/**
 * CharMath - 字符数学运算工具类
 * 定义一些基本的模运算和字符相关的数学操作
 */
public class CharMath {
    
    /**
     * 返回两个数的模运算结果（取余数）
     * @param a 被除数
     * @param b 除数
     * @return 余数
     */
    public static int remainder(int a, int b) {
        return a % b;
    }
        
    /**
     * 乘加运算：a*c + b
     * @param a 乘数1
     * @param b 加数
     * @param c 乘数2
     * @return a*c + b
     */
    public static int multiplyAdd(int a, int b, int c) {
        return a * c + b;
    }
        
    /**
     * 计算循环意义上的前一个索引
     * @param index 当前索引
     * @param total 总数
     * @return 前一个索引
     */
    public static int previousIndex(int index, int total) {
        return (index + total - 1) % total;
    }
        
    /**
     * 整数除法
     * @param a 被除数
     * @param b 除数
     * @return 商（向零截断）
     */
    public static int divide(int a, int b) {
        return a / b;
    }
}
