package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * FontManager is used to manage fonts.
 */
public class FontManager {
	/**< ANSI character set. */
	public static final int CHARSET_ANSI 			= 0;
	/** The default font. */
	public static final int CHARSET_DEFAULT 		= 1;
	/** The symbol font. */
	public static final int CHARSET_SYMBOL 			= 2;
	/** Shift-JIS character set. */
	public static final int CHARSET_SHIFTJIS 		= 128;
	/**< Hangeul character set. */
	public static final int CHARSET_HANGEUL 		= 129;
	/**< GB2312 character set. */
	public static final int CHARSET_GB2312 			= 134;
	/**< Big5 character set. */
	public static final int CHARSET_CHINESEBIG5 	= 136;
	/**< Greek character set. */
	public static final int CHARSET_GREEK 			= 161;
	/**< Turkish character set. */
	public static final int CHARSET_TURKISH 		= 162;
	/**< Hebrew character set. */
	public static final int CHARSET_HEBREW 			= 177;
	/**< Arabic character set. */
	public static final int CHARSET_ARABIC 			= 178;
	/**< Baltic character set. */
	public static final int CHARSET_BALTIC 			= 186;
	/**< Thai character set. */
	public static final int CHARSET_THAI 			= 222;
	/**< Eastern Europe character set. */
	public static final int CHARSET_EASTEUROPE 		= 238;
	/**< Russian character set. */
	public static final int CHARSET_RUSSIAN 		= 204;

	/** All capital letters. */
	public static final int FONTSTYLE_ALLCAP 		= 0x10000;
	/** Bold text. */
	public static final int FONTSTYLE_BOLD 			= 0x40000;
	/** All characters are of the same width. */
	public static final int FONTSTYLE_FIXEDPITCH 	= 0x0001;
	/** The Italic text. */
	public static final int FONTSTYLE_ITALIC 		= 0x0040;
	/** Nonsymbolic font. */
	public static final int FONTSTYLE_NONSYMBOLIC 	= 0x0020;
	/** Script (cursive) font. */
	public static final int FONTSTYLE_SCRIPT 		= 0x0008;
	/** Font has serifs. */
	public static final int FONTSTYLE_SERIF 		= 0x0002;
	/** Symbolic Font. */
	public static final int FONTSTYLE_SYMBOLIC 		= 0x0004;
	/** Small capital letters. */
	public static final int FONTSTYLE_SMALLCAP 		= 0x20000;

	/** Courier. */
	public static final int STDFONT_COURIER 		= 0;					
	/** Courier bold. */
	public static final int STDFONT_COURIER_B 		= STDFONT_COURIER + 1;	
	/** Courier bold oblique. */
	public static final int STDFONT_COURIER_BI 		= STDFONT_COURIER + 2;	
	/** Courier oblique. */	
	public static final int STDFONT_COURIER_I 		= STDFONT_COURIER + 3;	
	/** Helvetica. */
	public static final int STDFONT_HELVETICA 		= 4;					
	/** Helvetica : bold. */
	public static final int STDFONT_HELVETICA_B 	= STDFONT_HELVETICA + 1; 
	/** Helvetica : oblique bold. */
	public static final int STDFONT_HELVETICA_BI 	= STDFONT_HELVETICA + 2; 
	/** Helvetica: oblique. */
	public static final int STDFONT_HELVETICA_I 	= STDFONT_HELVETICA + 3; 
	/** Times New Roman. */
	public static final int STDFONT_TIMES 			= 8;					  
	/** Times New Roman:  bold. */
	public static final int STDFONT_TIMES_B 		= STDFONT_TIMES + 1;	  
	/** Times New Roman:  oblique bold. */
	public static final int STDFONT_TIMES_BI 		= STDFONT_TIMES + 2;	  
	/** Times New Roman:  oblique. */
	public static final int STDFONT_TIMES_I 		= STDFONT_TIMES + 3;	  
	/** Symbol typeface. */
	public static final int STDFONT_SYMBOL 			= 12;					  
	/** Decorative typeface. */
	public static final int STDFONT_ZAPFDINGBATS 	= 13;					  
	
	/**
	 * Each factory returns a status code and writes the new font handle into the Long. Every Font
	 * created this way is to be passed to release.
	 */
	protected native static int Na_create(String faceName, int style, int pitch_family, int charset, Long font);
	protected native static int Na_createStandard(int standardIndex, Long font);
	protected native static int Na_createFromFile(long file, int indexCount, int charset, Long font);
    protected native static FontFace[] Na_enumFaces(long file, Integer ret);
	protected native static int Na_release(long font);

    /**
     * Font face information.
     */
    public static class FontFace {
        /**
         * getFontFace returns null until a name is set, and bold and italic start false.
         */
        String faceName 	= null;
        boolean bold 		= false;
        boolean italic 		= false;

        /**
         * To check whether the font face is bold.
         * @return Returns true or false
         */
        public boolean isBold() {
            return bold;
        }

        /**
         * Set font bold or not
         * @param setBold true is bold, else normal. 
         */
        public void setBold(boolean setBold) {
            bold = setBold;
        }

        /**
         * To check whether the font face is italic.
         * @return Returns true or false
         */
        public boolean isItalic() {
            return italic;
        }

        /**
         * Set font italic or not
         * @param setItalic true is italic, else normal. 
         */
        public void setItalic(boolean setItalic) {
            italic = setItalic; 
        }

        /**
         * To get font face if it exist in the font file.
         * @return The font face in the font file.
         */
        public String getFontFace() {
            return faceName;
        }

        /**
         * Set font face. 
         * @param faceName The name of font face. 
         * @see FontManager#enumFaces
         */
        public void setFontFace(String faceName) {
            this.faceName = faceName;
        }
    }

	/** 
     * Create a font object from font face with style charset. 
     * @param faceName the name of the font face
     * @param pitch_style flags used to specify font style. Refer to {@link #FONTSTYLE_FIXEDPITCH FONTSTYLE_XXX}
     * @param weight the weight of the font, the normal value is 400, the bold value is 700.
     * @param charset The character set, refer to CHARSET_XXXX.
     * @return A {@link Font} object representing a font. Throw exception if error.
     * @throws PDFException in the case of failure.
     */
	public static Font create(String faceName, int pitch_style, int weight, int charset) throws PDFException {
		// Whitespace-only names are rejected like null, so "  " throws -9. A valid name is passed
		// on untrimmed.
		if(null == faceName || faceName.trim().length() == 0)
			throw new PDFException(-9);
		
		Long font = new Long(0);
		int ret = Na_create(faceName, pitch_style, weight, charset, font);
		if(ret != 0){
			throw new PDFException(ret);
		}

        Font fontTmp = new Font(font.longValue());
		return fontTmp;
	}
	
	/** 
     * Create a standard font object according to the specified standard font ID.
     * @param standardIndex Used to specify a std font ID. Refer to STDFONT_XXXX
     * @return Std {@link Font} object representing a font. Return null if can't find font based on standardIndex.
     * @throws PDFException in the case of failure.
     */
	public static Font createStandard(int standardIndex) throws PDFException {
		// Accepts exactly the STDFONT_* range 0..13, from STDFONT_COURIER to STDFONT_ZAPFDINGBATS.
		if(standardIndex < 0 || standardIndex > 13)
			throw new PDFException(-9);
		
		Long font = new Long(0);
		int ret = Na_createStandard(standardIndex, font);
		// -14: no font found for the index
		if(ret != 0 && ret != -14){
			throw new PDFException(ret);
		}
		
        // -14 yields null instead of an exception, so callers must check the result before use.
        return (ret == -14 ? null : new Font(font.longValue()));
	}
	
	/** 
     * Create a font object from a font file.
     * @param file The font file, opened in read-only mode.
     * @param indexCount  The index of the font face which will be opened in the font file, a font may contains more than one face, such as a TTC font.
     * The indexCount specify which face to open, start at 0 index.
     * @param charset The character set to be checked. 
     * If charset != CHARSET_DEFAULT, the charset type of this font will be checked,
     * and if this font doesn’t contain glyphs of this charset, this function will fail.
     * Else this parameter will be ignored. For supported charsets,
     *  please refer to CHARSET_XXX.
     * @return Font object if the font is successfully created. 
     * The font shall be released by calling {@link #release(Font)}.
     * @throws PDFException in the case of failure.
     */
    public static Font createFromFile(FileHandler file, int indexCount, int charset) throws PDFException {
        // indexCount is a 0-based face index; for example, 1 selects the second face of a TTC.
        // Negative values throw -9.
        if (null == file || 0 == file.getHandle() || indexCount < 0) throw new PDFException(-9);

        // The mode is read by reflection as in Image.load. The default 2 means a failed lookup is
        // rejected with -1 below.
        int fileMode = 2;
        try {
			Class<FileHandler> cls = FileHandler.class;
			Method method = cls.getDeclaredMethod("getFileMode", new Class[]{});
			method.setAccessible(true);
			try {
				fileMode = (Integer) method.invoke(file, new Object[]{});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        
        // Any mode but 1 throws -1 before native code sees the file.
        if (fileMode != 1) {
            throw new PDFException(-1);
        }

        Long font = new Long(0);
        int ret = Na_createFromFile(file.getHandle(), indexCount, charset, font);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        Font fontTmp = new Font(font.longValue());
		return fontTmp;
    }

    /**
     * To enumerate all font faces in a font file.
     * @param file The font object in a font form. See {@link FileHandler}
     * @return An array of FontFace object. See {@link FontFace}
     * @throws PDFException
     */
    public static FontFace[] enumFaces(FileHandler file)
    throws PDFException {
        // Unlike createFromFile, no file mode check is made here.
        if (null == file || 0 == file.getHandle()) {
            throw new PDFException(-9);
        }

        Integer ret = new Integer(0);
        // The error code comes back in ret, and faces is returned only when ret is 0.
        FontFace[] faces = Na_enumFaces(file.getHandle(), ret);
        if (ret != 0) {
            throw new PDFException(ret);
        }

		return faces;
    }
	
	/**
	 * To release the font object.
	 * @param font The font needs to be released.
	 * @throws PDFException
	 * @see Font
	 */
	public static void release(Font font) throws PDFException {
		if(null == font){
			throw new PDFException(-9);
		}
		
		int ret = Na_release(font.getHandle());
		if(ret != 0)
			throw new PDFException(ret);

		// Done only after a zero return. Any later getter call on this Font throws 9999.
		font.fontHandle = 0;
	}
}
