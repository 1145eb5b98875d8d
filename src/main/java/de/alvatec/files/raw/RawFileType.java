package de.alvatec.files.raw;

/**
 * File types supported by DCRaw
 */
public enum RawFileType
{
	/** Canon CRW */
	TYPE_CRW(".crw"),
	/** Canon CR2 */
	TYPE_CR2(".cr2"),
    /** Canon CR3 */
    TYPE_CR3(".cr3"),
	/** Fuji RAF */
	TYPE_RAF(".raf"),
	/** DNG */
	TYPE_DNG(".dng"),
	/** Minolta MRW */
	TYPE_MRW(".mrw"),
	/** Nikon NEF */
	TYPE_NEF(".nef"),
	/** Olympus ORF */
	TYPE_ORF(".orf"),
	/** Sony ARW */
	TYPE_ARW(".arw"),
	/** Panansonic RW2 */
	TYPE_RW2(".rw2"),
	/** Pentax PEF */
	TYPE_PEF(".pef");

	private String name = null;

	private RawFileType(String name)
	{
		this.name = name;
	}
	
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * Gets the name without the dot
	 * @return string without dot, e.g. "crw"
	 */
	public String getNameWithoutDot()
	{
		// Each name begins with a dot, so removing the first character leaves the bare extension.
		return name.substring(1);
	}
	
	
}
