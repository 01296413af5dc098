/*
 * Lenient conversions from an untyped value that fall back to the caller's default when the value
 * is absent or unusable.
 */
package com.alibaba.android.bindingx.plugin.react;

public class RNUtils {

  /**
   * Only String values are parsed, so an Integer argument or text such as "12.5" returns
   * defaultValue, because the parse error is swallowed.
   */
  public static int getInt(Object value , int defaultValue){
    if(null != value){
      if(value instanceof String){
        try{
          defaultValue = Integer.parseInt((String)value);
        }catch (Exception err){
        }
      }
    }
    return defaultValue;
  }

  /**
   * Any non-null value is returned through toString, so only null yields defaultValue.
   */
  public static String getString(Object value , String defaultValue) {
    if(null != value){
      if(value instanceof String){
        defaultValue = (String)value;
      }else{
        defaultValue = value.toString();
      }
    }

    return defaultValue;

  }


}
