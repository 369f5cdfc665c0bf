package com.ralvavan.xml.zave;

/**
 * This Class define a device on which a comic is running
 *
 * Defines properties like Orientation
 *
 * Defined properties can
 * - be properties of the device (fixed properties)
 * - represent the current state of the device (iOS Dynamic properties)
 * - be application wise properties (not associated to a specific comic)
 *
 * Defined properties will include (at least)
 *  General
 *      - Device Orientation (iPhone with Dashboard)
 *      - Device type         (iPhone iPad)
 *  iOS
 *      - iOS version
 *  Android
 *      - Android version
 
 *
 * NB: Hard-coded properties can pre-defined here to allow application developers using APi to override.
 *
 *
 */

public class AFAveDevice {

	
    public static final String AFAveDeviceID_iPhoneLandscape="iPhone-H";
    public static final String AFAveDeviceID_iPhonePortrait="iPhone-V";
	public static final String AFAveDeviceID_AndroidLandscape="android-H";
	public static final String AFAveDeviceID_AndroidPortrait="android-V";
	
	/**
	 * Static, so this is shared by every instance rather than held per device.
	 */
	public static int DeviceOrientation=0;
	
    static AFAveDevice _iPhoneLandscape;
    static AFAveDevice _iPhonePortrait;
    
    
    private String _name;
    private String _deviceID;
    
    private Size _size;
    
    // Raw size of the content used for being used as a key to find best matches other resolution matchs and asset
	public 	static String deviceID = "iPhone-H";    
    public static int screenWidth =0   ;// vraie taille de l'ecran 480 ou 320
    public static int screenHeight=0  ;// vraie taille de l'ecran 480 ou 320
	/**
	 * Stays -1 until both width and height are non-zero. For a height of 320 and a width of 480,
	 * the ratio is about 0.667.
	 */
	public static float screenRatio=-1; // height/width, ie 320/480 = 1/1.5 = 0.666666 largeur plus petite ==> ratio <1  ou ratio > 1


    public  AFAveDevice(String name, String deviceID, Size size)
    {
        _name = name;
        _deviceID = deviceID;
        _size=size;
    }
    
    public String getName(){
        return  _name;
    }
    
    public String getDeviceID(){
        
        return _deviceID;
    }
    
    public Size getSize(){
        
        return _size;
    }

	public static void setScreenWidth(int width) {
		screenWidth = width;
		// The ratio is recomputed only once both sides are known, which avoids dividing by zero.
		// The setters can therefore be called in either order.
		if ((screenWidth != 0)&& ( screenHeight != 0)){			
			screenRatio = (float)screenHeight*1.0f/(float)screenWidth*1.0f;
		}
	}

	public static void setScreenHeight(int height) {
			screenHeight = height;
		if ((screenWidth != 0) && (screenHeight != 0)){			
			screenRatio = (float)screenHeight*1.0f/(float)screenWidth*1.0f;
		}

	}
      
    static public  void initialize(){
        
        // Landscape is 480 by 320 and portrait is 320 by 480, the same sizes swapped.
        Size SizeTmp = new Size((float)480,(float)320);
        _iPhoneLandscape =new AFAveDevice("iPhone-H","iPhone-H",SizeTmp);
        
        Size SizeTmp1 = new Size((float)320,(float)480);
        _iPhonePortrait =new AFAveDevice("iPhone-V","iPhone-V",SizeTmp1);

    }
    
    
    static public AFAveDevice  iPhonePortrait(){
        
        // Every call re-creates both static devices, so callers get a new instance each time
        // rather than the same one.
        AFAveDevice.initialize();
        
        return _iPhonePortrait;
         
    }
    
    static public AFAveDevice iPhoneLandscape (){
        
        
        AFAveDevice.initialize();
        return _iPhoneLandscape;

        
    }
  
}
