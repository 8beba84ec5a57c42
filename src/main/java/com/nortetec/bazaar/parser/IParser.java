package com.nortetec.bazaar.parser;

/**
 * Parser interface
 * 
 */
public interface IParser<T> {
	/**
	 * Parsing
	 * 
	 * @param src
	 * @return T
	 */
	public T parse(final String src);
}
