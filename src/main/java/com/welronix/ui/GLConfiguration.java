package com.welronix.ui;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class is used to select the OpenGL rendering configuration.  This
 * is used by GLView to determine the configuration that should be used.
 * It can be subclassed to work around bugs.  For example, the setupTargetValues
 * method (if overridden) should call super.setupTargetValues() first, and can
 * then set some of the target values differently.
 *
 */
class GLConfiguration implements GLView.EGLConfigChooser
{
    /**
     * rendererClass stays hardware unless the chosen config carries the EGL_SLOW_CONFIG caveat.
     */
    public static final int RENDERER_CLASS_HARDWARE = 1;
    public static final int RENDERER_CLASS_SOFTWARE = 0;
    
    /**
	 * If true, then the configuration will use a depth buffer (16-bit preferred).
	 */
	public boolean needDepthBuffer;
    /**
	 * If non-zero, the configuration will use (at least) a stencil buffer of this size.  
	 */
	public int needStencilBits;
	/**
	 * The texture filtering mode to use.  Defaults to GL_LINEAR.
	 */
	public int textureFilter = GL10.GL_LINEAR;
	/**
	 * If true, vertices are specified as floats and normals as bytes.
	 * <p>
	 * The chooser can set this property if it looks like we'll get either
	 * significantly better or worse performance that way.  Defaults to true.
	 */
	public boolean useFloatVerticesAndByteNormals = true;
	/**
	 * If true, then vertex buffer objects will be used.
	 * <p>
	 * Defaults to true.
	 */
	public boolean vbosEnabled = true;
	
	/**
	 * This will have the renderer class of whatever configuration is ultimately chosen.
	 * Defaults to RENDERER_CLASS_HARDWARE.
	 */
	public int rendererClass = RENDERER_CLASS_HARDWARE;
    
    /*
     * These arrays harmonize pieces of information about egl configuration attributes
     */
	static final String[] configAttributeNames = new String[] {
		"EGL_BUFFER_SIZE",
		"EGL_RED_SIZE",
		"EGL_GREEN_SIZE",
		"EGL_BLUE_SIZE",
		"EGL_ALPHA_SIZE",
		"EGL_CONFIG_CAVEAT",
		"EGL_CONFIG_ID",
		"EGL_DEPTH_SIZE",
		"EGL_LEVEL",
		"EGL_MAX_PBUFFER_WIDTH",
		"EGL_MAX_PBUFFER_HEIGHT",
		"EGL_MAX_PBUFFER_PIXELS",
		"EGL_NATIVE_RENDERABLE",
		"EGL_NATIVE_VISUAL_ID",
		"EGL_NATIVE_VISUAL_TYPE",
		"EGL_SAMPLES",
		"EGL_STENCIL_SIZE",
		"EGL_SURFACE_TYPE",
		"EGL_TRANSPARENT_TYPE",
		"EGL_TRANSPARENT_RED_VALUE",
		"EGL_TRANSPARENT_GREEN_VALUE",
		"EGL_TRANSPARENT_BLUE_VALUE"
	};
    /**
     * Must stay index-aligned with configAttributeNames; printConfig and printConfigAttributes
     * look names up by the same index.
     */
    static final int[] configAttributes = new int[] {
    	EGL10.EGL_BUFFER_SIZE,
    	EGL10.EGL_RED_SIZE,
    	EGL10.EGL_GREEN_SIZE,
    	EGL10.EGL_BLUE_SIZE,
    	EGL10.EGL_ALPHA_SIZE,
    	EGL10.EGL_CONFIG_CAVEAT,
    	EGL10.EGL_CONFIG_ID,
    	EGL10.EGL_DEPTH_SIZE,
    	EGL10.EGL_LEVEL,
    	EGL10.EGL_MAX_PBUFFER_WIDTH,
    	EGL10.EGL_MAX_PBUFFER_HEIGHT,
    	EGL10.EGL_MAX_PBUFFER_PIXELS,
    	EGL10.EGL_NATIVE_RENDERABLE,
    	EGL10.EGL_NATIVE_VISUAL_ID,
    	EGL10.EGL_NATIVE_VISUAL_TYPE,
    	EGL10.EGL_SAMPLES,
    	EGL10.EGL_STENCIL_SIZE,
    	EGL10.EGL_SURFACE_TYPE,
    	EGL10.EGL_TRANSPARENT_TYPE,
    	EGL10.EGL_TRANSPARENT_RED_VALUE,
    	EGL10.EGL_TRANSPARENT_GREEN_VALUE,
    	EGL10.EGL_TRANSPARENT_BLUE_VALUE
        };

    /*
     * Attributes that can be configured with setTargetValue, setMinValue and setMaxValue
     */
    private int[] properties = {EGL10.EGL_RED_SIZE,    
            EGL10.EGL_GREEN_SIZE,
            EGL10.EGL_BLUE_SIZE,
            EGL10.EGL_ALPHA_SIZE,
            EGL10.EGL_DEPTH_SIZE,
            EGL10.EGL_STENCIL_SIZE};
    /**
     * Indexed like properties. By default red and blue accept 4 to 5 bits and green 4 to 6,
     * targeting 5-6-5; alpha, depth and stencil are unbounded with a target of 0.
     */
    private int[] maxValues = {5, 6, 5, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
    private int[] minValues = {4, 4, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
    private int[] targetValues = {5, 6, 5, 0, 0, 0};
    /**
     * Stays -1 until chooseConfig has picked a configuration; filled in from the chosen config.
     */
    private int[] actualValues = {-1, -1, -1, -1, -1, -1};
    
    /**
     * Returns the index of the config with the smallest summed distance from the targets, or -1 if
     * every config breaks a min or max. Example: targets 5,6,5,0,16,0 and a config with
     * 5,6,5,8,24,0 score 8+8=16. A config outside a bound gets Integer.MAX_VALUE, which never
     * beats the starting bestDiff, and ties keep the earlier config because only a strictly
     * smaller diff wins. An attribute that can't be read is left out of the sum. value is a
     * one-element scratch array.
     */
    private int chooseBestMatchingConfiguration(EGL10 egl, EGLDisplay display, int[] value, int numMatches, EGLConfig configs[])
    {
        int bestMatch = -1;
        int bestDiff = Integer.MAX_VALUE;
        for(int i = 0; i < numMatches; i++) {
            int diff = 0;
            for(int j = 0; j < properties.length; j++) {
                if(egl.eglGetConfigAttrib(display, configs[i], properties[j], value)) {                     
                    if(value[0] < minValues[j]) {
                        diff = Integer.MAX_VALUE;
                        break;
                    }
                    if(value[0] > maxValues[j]) {
                        diff = Integer.MAX_VALUE;
                        break;
                    }
                    diff += Math.abs(targetValues[j] - value[0]);
                }
                else
                    System.out.println("Couldn't get value of "+properties[j]+". Ignoring.");
            }
            
            if(diff < bestDiff) {
                bestDiff = diff;
                bestMatch = i;
            }
        }
        
        return bestMatch;
    }
    
    /**
     * Works in place on the key/value list: pairs whose key isAttributeAbsolutelyNecessary rejects
     * are overwritten by shifting later entries left. The array length never changes.
     */
    private boolean makeRestrictionsBroader(int[] config_attributes)
    {
    	boolean madeBroader = false;
    	int index = 0; // write index
    	for (int i=2; i < config_attributes.length; i+=2) {
    		if (isAttributeAbsolutelyNecessary(config_attributes[index])) {
    			// Keep this attribute
    			index += 2;
    		} else
    			madeBroader = true;
    		config_attributes[index] = config_attributes[i];
    		if (i+1 < config_attributes.length)
    			config_attributes[index+1] = config_attributes[i+1];
    	}
    	return madeBroader;
    }
    
    /**
     * Debug dump of at most 32 of the display's configs; the first eglGetConfigs call passes no
     * array and only counts them.
     */
    private void printAvailableConfigurations(EGL10 egl, EGLDisplay display)
    {
    	int[] num_config = { 0 };
		egl.eglGetConfigs(display, null, 10000, num_config);
		int count = num_config[0];
		System.out.println("Actual number of configurations available: "+count);
		if (count > 32)
			count = 32;
		EGLConfig[] configs = new EGLConfig[count];
		egl.eglGetConfigs(display, configs, count, num_config);
		for (int i=0; i<count; i++)
		{
			System.out.println("===CONFIGURATION #"+(i+1)+"===");
			printConfig(egl, display, configs[i]);
		}
    }

    private void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
		int[] value = new int[1];

		for (int j=0; j<configAttributes.length; j++) {
			boolean success = egl.eglGetConfigAttrib(display, config, configAttributes[j], value);
			System.out.println("\t"+configAttributeNames[j]+" = "+(success ? String.valueOf(value[0]) : "<unavailable>"));
		}
    }
	
	/**
	 * Prints key/value pairs up to EGL_NONE; keys missing from configAttributes print as unknown.
	 */
	private void printConfigAttributes(int[] attributes)
	{
		for (int i=0; i<attributes.length-1; i+=2)
		{
			if (attributes[i] == EGL10.EGL_NONE)
				break;
			String attrName = null;
			for (int j=0; j<configAttributes.length; j++)
			{
				if (attributes[i] == configAttributes[j])
				{
					attrName = configAttributeNames[j];
					break;
				}
			}
			if (attrName == null)
				attrName = "<Unknown Attribute>";
			System.out.println("\t"+attrName+" = "+attributes[i+1]);
		}
	}

    /**
     * getConfigAttributes and setupTargetValues both read needDepthBuffer and needStencilBits, so
     * set those before calling. The targets are set here and reused by every scoring pass below.
     */
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attribs = getConfigAttributes();

		setupTargetValues();
		
		// In order to call chooseConfig twice, we need to know how many
		// configs are in the first result set, so get the number of configs
		// for the given attributes:
		int[] num_config = { 0 };
		// This call passes no array; it only learns how many configs match.
		if(!egl.eglChooseConfig(display, attribs, null, 10000, num_config)) {
			throw new RuntimeException("eglChooseConfig failed: "+egl.eglGetError());
		}
		int numConfigs = num_config[0];
		
		// On zero matches, the hook runs and the list is broadened and retried, stopping when
		// something matches or makeRestrictionsBroader returns false.
		while (numConfigs == 0) {
			eglChooseConfigReturnedNoConfigurations();
			// Nothing matched, so make the requirements broader where possible.
			if (makeRestrictionsBroader(attribs))
			{
				// At least we took off some constraints, so try again.
				if(!egl.eglChooseConfig(display, 
						attribs,
						null, 
						10000,
						num_config)) {
					throw new RuntimeException("second eglChooseConfig failed: "+egl.eglGetError());
				}
				numConfigs = num_config[0];
			}
			else
				break;
		}

		if(numConfigs == 0) {
			System.out.println("requested attributes:");
			printConfigAttributes(attribs);
			System.out.println("Available configurations:");
			printAvailableConfigurations(egl, display);
			throw new RuntimeException("eglChooseConfig returned no valid configs.");
		}
		
		if (numConfigs > 32)
		{
			// Don't look at more than 32 configs.
			System.out.println("too many matching configurations - clipping to 32");
			numConfigs = 32;
		}
		
		// The second call fills the array; afterwards num_config is reused as the one-element
		// scratch cell for attribute reads.
		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, 
				  	        attribs,
				  	        configs, 
				  	        numConfigs,
				  	        num_config);
		
		
		int configIndex = chooseBestMatchingConfiguration(egl, display, num_config, numConfigs, configs);
		while (configIndex == -1) {
			// We couldn't find a 100% "friendly" match for the configuration.  Reduce requirements as 
			// necessary until we get something.  (use-case: 24-bit depth buffer requested, but all 
			// configurations only have 16-bit depth buffers)
			noGoodMatches();
			if (makeRestrictionsBroader(attribs))
				configIndex = chooseBestMatchingConfiguration(egl, display, num_config, numConfigs, configs);
			else
				break;
		}
		
		if(configIndex == -1) {
			System.out.println("No matching configuration found: ("+numConfigs+" configurations matched by eglChooseConfig)");
			for (int i=0; i<numConfigs; i++)
			{
				System.out.println("===CONFIGURATION #"+(i+1)+"===");
				printConfig(egl, display, configs[i]);
			}

			throw new RuntimeException("No usable configurations. Can't continue.");
		}

		// Records the chosen values so getActualValue can report them.
		for(int i = 0; i < properties.length; i++) {
		    if(egl.eglGetConfigAttrib(display, configs[configIndex], properties[i], num_config)) {
		    	actualValues[i] = num_config[0];
		    }
		    else
		    	System.out.println("Couldn't get value of "+properties[i]+". Ignoring.");
		}
		
		egl.eglGetConfigAttrib(display, configs[configIndex], EGL10.EGL_CONFIG_CAVEAT, num_config);
		if (num_config[0] == EGL10.EGL_SLOW_CONFIG)
			rendererClass = RENDERER_CLASS_SOFTWARE;

		return configs[configIndex];
	}
    
	/**
	 * This is called if eglChooseConfig returns no valid configurations after it's called with
	 * the required attributes.  If we need, perhaps we reduce the requirements.
	 *
	 */
	protected void eglChooseConfigReturnedNoConfigurations()
	{
		
	}
	
	/**
	 * Should return the actual value for an attribute that this chooser is configuring.
	 * You can't insert any EGL_* constant here, only attributes that are changed by 
	 * setTargetValue, setMinValue, and setMaxValue.
	 * 
	 * @param  attribute  One of the configurable attributes.
	 * @return the value of the chosen configuration, or -1 if none has been chosen yet.
	 */
	public int getActualValue(int attribute)
	{
		for (int i=0; i<properties.length; i++)
		{
			if (properties[i] == attribute)
				return actualValues[i];
		}
		throw new IllegalArgumentException("Configuring attribute "+attribute+" is not supported.");
	}
	
	/**
	 * Returns the configuration attributes that are passed to chooseConfig.  Probably
	 * only called by chooseConfig, but it can't hurt to be overridable.
	 */
	protected int[] getConfigAttributes()
	{
		// Key/value pairs ending in EGL_NONE. Stencil is requested as a minimum size. With
		// needDepthBuffer false, depth is requested as 0; otherwise EGL_DONT_CARE leaves depth
		// entirely to the scoring step.
		return new int[]{EGL10.EGL_RED_SIZE, 4,
				 EGL10.EGL_GREEN_SIZE, 4,
				 EGL10.EGL_BLUE_SIZE, 4,
				 EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
				 EGL10.EGL_DEPTH_SIZE, needDepthBuffer ? EGL10.EGL_DONT_CARE : 0, // if false, we prefer not to have a depth buffer
				 EGL10.EGL_STENCIL_SIZE, needStencilBits,
				 EGL10.EGL_NONE};			
	}
	
	protected boolean isAttributeAbsolutelyNecessary(int attribute)
	{
		// Only the stencil size may be dropped when broadening the restrictions.
		return attribute != EGL10.EGL_STENCIL_SIZE;
	}

	protected void noGoodMatches()
	{
		
	}
	/**
	 * Sets the maximum value of a configuration attribute to find.  The value of the
	 * attribute must be less than or equal to this value.
	 * 
	 * @param attribute  One of the EGL10.EGL_* constants that specifies an attribute.  The
	 * 					 attribute must be one of the attributes allowed to be configured.
	 * @param maxValue  The maximum value for the attribute.  Should probably be a constant
	 * 					corresponding to an attribute value (e.g. EGL_TRUE or EGL_FALSE)
	 * 					where appropriate.  
	 */
	public void setMaxValue(int attribute, int maxValue)
	{
		// Only the six attributes in properties are accepted; any other throws
		// IllegalArgumentException. The same holds for setMinValue and setTargetValue.
		for (int i=0; i<properties.length; i++)
		{
			if (properties[i] == attribute)
			{
				maxValues[i] = maxValue;
				return;
			}
		}
		throw new IllegalArgumentException("Configuring attribute "+attribute+" is not supported.");		
	}
	/**
	 * Changes the minimum value of a configuration attribute to find.
	 * 
	 * @param attribute  One of the EGL10.EGL_* constants that specifies an attribute.  The
	 * 					 attribute must be one of the attributes allowed to be configured.
	 * @param minValue  The minimum value for the attribute.  Should probably be a constant
	 * 					corresponding to an attribute value (e.g. EGL_TRUE or EGL_FALSE)
	 * 					where appropriate.  
	 */
	public void setMinValue(int attribute, int minValue)
	{
		for (int i=0; i<properties.length; i++)
		{
			if (properties[i] == attribute)
			{
				minValues[i] = minValue;
				return;
			}
		}
		throw new IllegalArgumentException("Configuring attribute "+attribute+" is not supported.");		
	}
	/**
	 * Changes the ideal value for a configuration attribute.  The configuration whose
	 * values are closest to the targets is chosen; if there's a tie, the first config is used.
	 * 
	 * @param attribute  One of the EGL10.EGL_* constants that specifies an attribute.  The
	 * 					 attribute must be one of the attributes allowed to be configured.
	 * @param targetValue  The ideal value for the attribute.
	 */
	public void setTargetValue(int attribute, int targetValue)
	{
		for (int i=0; i<properties.length; i++)
		{
			if (properties[i] == attribute)
			{
				targetValues[i] = targetValue;
				return;
			}
		}
		throw new IllegalArgumentException("Configuring attribute "+attribute+" is not supported.");		
	}
    protected void setupTargetValues()
    {
        // Targets 16-bit depth only when a depth buffer is needed, otherwise 0, so scoring favors
        // configs without one.
        setTargetValue(EGL10.EGL_DEPTH_SIZE, needDepthBuffer ? 16 : 0);
        setTargetValue(EGL10.EGL_STENCIL_SIZE, needStencilBits);
    }

}
