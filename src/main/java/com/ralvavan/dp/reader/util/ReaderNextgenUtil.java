/*
 * Static lookups over a list of Reader objects: finding a reader by type, by ID or as the start
 * reader, and following the link maps each reader keeps per target reader ID to translate
 * locations between readers. Type-based methods first resolve the target reader with getReader by
 * type. They then ask the source reader for its links under that reader's ID and look up the
 * source locations in that map. Null lists and missing readers give null or, for the
 * list-returning methods, an empty list.
 */
package com.ralvavan.dp.reader.util;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReaderNextgenUtil
{

	/**
	 * Returns the first reader, in list order, whose non-null type matches through
	 * Constants.ReaderType.isReaderType; null when the list is null or nothing matches.
	 */
	public static Reader getReader(final List<Reader> readers, final Constants.ReaderType readerType)
	{
		Reader res = null;

		if (readers != null)
		{
			for (Reader reader : readers)
			{
				if (reader.getType() != null && Constants.ReaderType.isReaderType(reader.getType(), readerType))
				{
					res = reader;
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Matches IDs with equals, so readers with a null ID are skipped and a null readerId never
	 * matches.
	 */
	public static Reader getReader(final List<Reader> readers, final String readerId)
	{
		Reader res = null;

		if (readers != null)
		{
			for (Reader reader : readers)
			{
				if (reader.getId() != null && reader.getId().equals(readerId))
				{
					res = reader;
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Returns the source reader's whole link map toward the first reader of the given type, or
	 * null when no such reader exists.
	 */
	public static Map<ReaderLocation, List<ReaderLocation>> getLinks(final List<Reader> readers, final Reader sourceReader, final Constants.ReaderType readerType)
	{
		Map<ReaderLocation, List<ReaderLocation>> res = null;

		Reader targetReader = getReader(readers, readerType);
		if (targetReader != null)
		{
			res = sourceReader.getLinks(targetReader.getId());
		}

		return res;
	}

	/**
	 * Prefers the first reader flagged as start reader; with none flagged it falls back to the
	 * first reader, so only a null or empty list gives null.
	 */
	public static Reader getStartReader(final List<Reader> readers)
	{
		Reader res = null;
		if (readers != null)
		{
			for (Reader reader : readers)
			{
				if (reader.isStartReader())
				{
					res = reader;
					break;
				}
			}
		}

		if (res == null && readers != null && readers.size() > 0)
		{
			res = readers.get(0);
		}

		return res;
	}

	/**
	 * Only the first mapped target is returned; for example, a source link mapped to [A, B] yields
	 * A, and an empty list yields null.
	 */
	public static ReaderLocation getTargetLink(final List<Reader> readers, final Reader sourceReader, final ReaderLocation sourceLink, final Constants.ReaderType readerType)
	{
		ReaderLocation res = null;

		Reader targetReader = getReader(readers, readerType);
		if (targetReader != null && sourceReader != null)
		{
			Map<ReaderLocation, List<ReaderLocation>> linksFor = sourceReader.getLinks(targetReader.getId());

			if (linksFor != null)
			{
				List<ReaderLocation> targetLinks = linksFor.get(sourceLink);

				if (targetLinks != null && !targetLinks.isEmpty())
				{
					res = targetLinks.get(0);
				}
			}
		}

		return res;
	}

	/**
	 * Returns the mapped list itself when there is one, otherwise a new empty list, so callers
	 * never get null.
	 */
	public static List<ReaderLocation> getTargetLinks(final List<Reader> readers, final Reader sourceReader, final ReaderLocation sourceLink,
													  final Constants.ReaderType readerType)
	{
		List<ReaderLocation> res = null;

		Reader targetReader = getReader(readers, readerType);
		if (targetReader != null && sourceReader != null)
		{
			Map<ReaderLocation, List<ReaderLocation>> linksFor = sourceReader.getLinks(targetReader.getId());

			if (linksFor != null)
			{
				res = linksFor.get(sourceLink);
			}
		}

		if (res == null)
		{
			res = new ArrayList<ReaderLocation>();
		}

		return res;
	}

	/**
	 * Targets of all source links are merged through a HashSet, dropping duplicates as
	 * ReaderLocation equality defines them. The order follows the set, not the input; for example,
	 * links mapped to [A, B] and [B, C] give three locations.
	 */
	public static List<ReaderLocation> getTargetLinks(final List<Reader> readers, final Reader sourceReader, final List<? extends ReaderLocation> sourceLinks,
													  final Constants.ReaderType readerType)
	{
		List<ReaderLocation> res = null;

		Reader targetReader = ReaderNextgenUtil.getReader(readers, readerType);
		if (targetReader != null && sourceReader != null)
		{
			Map<ReaderLocation, List<ReaderLocation>> linksFor = sourceReader.getLinks(targetReader.getId());

			if (linksFor != null)
			{
				Set<ReaderLocation> targetLinksSet = new HashSet<ReaderLocation>();
				for (ReaderLocation sourceLink : sourceLinks)
				{
					List<ReaderLocation> targetLinks = linksFor.get(sourceLink);
					if (targetLinks != null)
					{
						targetLinksSet.addAll(targetLinks);
					}
				}
				res = new ArrayList<ReaderLocation>(targetLinksSet);
			}
		}

		if (res == null)
		{
			res = new ArrayList<ReaderLocation>();
		}

		return res;
	}

	/**
	 * Counts are the sizes of the getTargetLinks results, so a missing reader or link map counts
	 * as 0.
	 */
	public static int getTargetLinksCount(final List<Reader> readers, final Reader sourceReader, final ReaderLocation sourceLink,
										  final Constants.ReaderType readerType)
	{
		int res = 0;
		
		res = getTargetLinks(readers, sourceReader, sourceLink, readerType).size();
		
		return res;
	}
	
	/**
	 * Counts distinct targets, since the list overload merges them through a set.
	 */
	public static int getTargetLinksCount(final List<Reader> readers, final Reader sourceReader, final List<? extends ReaderLocation> sourceLinks,
										  final Constants.ReaderType readerType)
	{
		int res = 0;
		
		res = ReaderNextgenUtil.getTargetLinks(readers, sourceReader, sourceLinks, readerType).size();
		
		return res;
	}

	/**
	 * Reverse lookup that scans every link map of the target reader and returns the first key
	 * whose list contains targetLink. When several keys match, the one returned is the first met
	 * in map iteration order.
	 */
	public static ReaderLocation getSourceLink(final Reader targetReader, final ReaderLocation targetLink)
	{
		ReaderLocation res = null;
		
		if(targetReader != null)
		{
			// Every link map of targetReader.getLinks() is searched until a source link is found.
			for (Map<ReaderLocation, List<ReaderLocation>> linksFor : targetReader.getLinks().values())
			{
			// The res == null test stops later maps from being searched once a source is found,
			// because the break only ends the inner loop.
			if(linksFor != null && res == null)
			{
				for (Map.Entry<ReaderLocation, List<ReaderLocation>> linkEntry : linksFor.entrySet())
				{
					if(linkEntry.getValue().contains(targetLink))
					{
						res = linkEntry.getKey();
						break;
					}
				}
			}
			}
		}

		return res;
	}

	/**
	 * True only when the list is non-empty and holds a reader of the reflow nextgen type.
	 */
	public static boolean hasReflowNextGen(final List<Reader> readers)
	{
		if (readers == null || readers.isEmpty() || ReaderNextgenUtil.getReader(readers, Constants.ReaderType.ReaderTypeReflowNextgen) == null)
		{
			return false;
		}

		return true;
	}
}
