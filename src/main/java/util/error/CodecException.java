package util.error;

public class CodecException extends Exception
{
}
