package Jam.Transform;

/**
* Interface to implement to transform input or output data.
*/

public interface Transformer
{
  /**
   * Each method returns the converted bytes and may return its argument unchanged.
   */
  public byte[] transformToInput(byte[] data) throws Exception;
  public byte[] transformToOutput(byte[] data) throws Exception;
}
