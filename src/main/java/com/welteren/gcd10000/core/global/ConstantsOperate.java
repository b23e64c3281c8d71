package com.welteren.gcd10000.core.global;

/**
 *
 * 操作常量类
 */

public class ConstantsOperate {


  
    /**
     * 远程命令
     *
     */
    public static class eZWP2P_CMD {
        
     
    }
    
  
  
    /**
     * P2PAV事件回调
     */
    public static class Action{
        
       
    }
    
  
}
