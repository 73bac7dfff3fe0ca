/*
 * Reads an RSS podcast feed from a byte stream into a list of AudioItems plus a PlaylistInfo.
 * parsePlaylist walks the pull-parser events and tracks whether it is inside the rss and channel
 * elements. Channel-level tags fill the PlaylistInfo builder, and each item element goes to
 * parseItem, which reads that item's children up to its end tag. Items whose enclosure declares a
 * non-audio type are dropped, and empty titles or descriptions fall back to the caller's defaults.
 * cancel() sets a flag that both loops check, so a parse stopped from another thread returns the
 * items collected so far.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PodcastPlaylistParser implements PlaylistParser 
{
	private static final String TAG = "PodcastPlaylistParser";
	
	/**
	 * volatile so that a cancel() call on another thread is seen by the parsing loops.
	 */
	private volatile boolean cancelled = false;
	
	public static final boolean STRIP_HTML_FROM_DESCRIPTION_TEXT = true;
	public static final boolean LEAVE_HTML_IN_DESCRIPTION_TEXT = false;
	private boolean stripHtmlFromDescriptionText = STRIP_HTML_FROM_DESCRIPTION_TEXT;
	
	public PodcastPlaylistParser(boolean stripHtmlFromDescriptionText)
	{
		this.stripHtmlFromDescriptionText = stripHtmlFromDescriptionText;
	}

	// Values collected from a single <item> element
	class Item
	{
		/**
		 * Fields start as empty strings so that later checks compare with "" instead of null. A
		 * duration of 0 means no usable duration was found; otherwise it is in seconds.
		 */
		String title = "";
		String description = "";
		String author = "";
		String pubDate = "";
		String url = "";
		String type = "";
		int duration = 0;

		private Item()
		{
		}
	}
	
	/**
	 * Consumes events from just after an <item> start tag up to the next </item>. Unrecognised
	 * tags are passed over. If cancelled, or if the document ends first, a partly filled item is
	 * returned.
	 */
	private Item parseItem(XmlPullParser xpp, String base_url) throws IOException, XmlPullParserException
	{
		Item item = new Item();
		while (!cancelled)
		{
			int event = xpp.next();
			if (event == XmlPullParser.START_TAG)
			{
				String tag = xpp.getName();
				String prefix = xpp.getPrefix();
				// Unprefixed tags are plain RSS; prefixed ones are handled only when the prefix is
				// itunes.
				if (prefix == null)
					prefix = "";
				if (prefix.length() == 0)
				{
					if ("enclosure".equalsIgnoreCase(tag))
					{
						String url = XMLUtils.getAttributeValueIgnoreCase(xpp, "url");
						if (url.length() > 0)
						{
							// A relative enclosure URL is resolved against base_url, and the
							// resolved form is kept only if NetUtils.testExists accepts it.
							// Otherwise the URL is kept as written.
							if (!NetUtils.isValidUrl(url))
							{
								String absolute_url = NetUtils.getAbsolutePath(url, base_url);
								if (absolute_url.length() > 0 && NetUtils.testExists(absolute_url))
									item.url = absolute_url;
								else
									item.url = url;
							}
							else
								item.url = url;
						}
						String type = XMLUtils.getAttributeValueIgnoreCase(xpp, "type");
						if (type.length() > 0)
							item.type = type;
					}
					else if ("title".equalsIgnoreCase(tag))
					{
						item.title = XMLUtils.safeNextText(xpp);
					}
					else if ("description".equalsIgnoreCase(tag))
					{
						// The first plain description wins, but an itunes:summary always
						// overwrites it. So summary takes precedence unless a plain description
						// follows it.
						if (item.description.length() == 0)
						{
							String description;
							if (!stripHtmlFromDescriptionText)
								description = XMLUtils.safeNextText(xpp);
							else
								description = HtmlUtils.getPlainTextFromHtml(XMLUtils.safeNextText(xpp));
							item.description = description;
						}
					}
					else if ("author".equalsIgnoreCase(tag))
					{
						// The first plain author is kept, whereas itunes:author below always
						// overwrites.
						if (item.author.length() == 0)
							item.author = XMLUtils.safeNextText(xpp);
					}
					else if ("pubDate".equalsIgnoreCase(tag))
					{
						item.pubDate = DateHelper.getConvertedDate(XMLUtils.safeNextText(xpp));
					}
				}
				else if ("itunes".equalsIgnoreCase(prefix))
				{
					if ("itunes".equalsIgnoreCase(prefix) && "summary".equalsIgnoreCase(tag))
					{
						String description;
						if (!stripHtmlFromDescriptionText)
							description = XMLUtils.safeNextText(xpp);
						else
							description = HtmlUtils.getPlainTextFromHtml(XMLUtils.safeNextText(xpp));
						item.description = description;
					}
					else if ("author".equalsIgnoreCase(tag))
					{
						item.author = XMLUtils.safeNextText(xpp);
					}
					else if ("duration".equalsIgnoreCase(tag))
					{
						String durationString = XMLUtils.safeNextText(xpp);
						if (durationString != null && durationString.length() > 0)
						{
							// Parts are read as h:m:s, m:s or seconds: "1:02:03" gives 3723,
							// "4:05" gives 245, "300" gives 300. With more than three parts only
							// the first three count. A non-numeric part leaves the duration
							// unchanged.
							String durationParts[] = durationString.split(":");
							try
							{
								if (durationParts.length >= 3)
									item.duration = Integer.parseInt(durationParts[0]) * 60 * 60 + Integer.parseInt(durationParts[1]) * 60 + Integer.parseInt(durationParts[2]);
								else if (durationParts.length == 2)
									item.duration = Integer.parseInt(durationParts[0]) * 60 + Integer.parseInt(durationParts[1]);
								else
									item.duration = Integer.parseInt(durationParts[0]);
							}
							catch (NumberFormatException e)
							{
								// do nothing; the duration keeps its previous value
							}
						}
					}
				}
			}
			else if (event == XmlPullParser.END_TAG)
			{
				String tag = xpp.getName();
				// Returning here leaves the parser on the item's end tag, so the caller's next()
				// moves past it.
				if ("item".equalsIgnoreCase(tag))
					break;
			}
			else if (event == XmlPullParser.END_DOCUMENT)
				break;
		}
		return item;
	}
	
	@Override
	public Result parsePlaylist(ByteArrayInputStream byte_stream, String base_url, String default_title, String default_description, AudioItem.TrackType track_type, String charset_name) 
	{
		// The empty list is replaced by a mutable one at START_DOCUMENT, the first event, before
		// any item can be added.
		Result result = new Result();
		result.items = Collections.emptyList();
        PlaylistInfo.Builder playlistInfoBuilder = new PlaylistInfo.Builder();
		// found_rss records that an rss element was ever seen; in_rss and found_channel record the
		// current nesting. Items are only accepted while both of the latter are true.
		boolean found_rss = false;
		boolean in_rss = false;
		boolean found_channel = false;
		try 
		{
		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xpp = factory.newPullParser();

            EntityFixingReader reader = new EntityFixingReader(new InputStreamReader(byte_stream, charset_name));
		    try
		    {
		        xpp.setInput(reader);
			    int eventType = xpp.getEventType();
			    while (eventType != XmlPullParser.END_DOCUMENT && !cancelled)
			    {
			    	if (eventType == XmlPullParser.START_DOCUMENT)
			    	{
			    		result.items = new ArrayList<>();
			    	}
			    	else if (eventType == XmlPullParser.START_TAG)
			    	{
			    		String tag = xpp.getName();
			    		String prefix = xpp.getPrefix();
			    		if (prefix == null)
			    			prefix = "";
			    		if ("rss".equalsIgnoreCase(tag))
			    		{
			    			// make sure we only get one RSS element
			    			if (!found_rss && !in_rss)
			    			{
			    				found_rss = true;
			    				in_rss = true;
			    			}
			    			else
			    				throw new XmlPullParserException("Unexpected XML: Can't have two RSS elements in the same document.");
			    		}
			    		else
			    		{
			    			// We started some random tag, but we haven't encountered <rss> yet, so stop processing
			    			if (!found_rss)
			    			{
			    				// The document must begin with rss; any other first element yields
			    				// no items, though the info is still built after the loop.
			    				result.items = Collections.emptyList();
			    				break;
			    			}
			    			
			    			if ("channel".equalsIgnoreCase(tag))
			    			{
			    				// if we're in the rss element and we get a channel element, grab the channel info
			    				if (in_rss)
			    					found_channel = true;
			    			}
			    			else if ("item".equalsIgnoreCase(tag))
			    			{
			    				// an item outside of rss/channel stops processing
			    				if (!in_rss || !found_channel)
			    					break;
		    					Item item = parseItem(xpp, base_url);
		    					// An item is dropped only when it has an enclosure URL and a type
		    					// that lacks "audio": "video/mp4" is dropped, while "audio/mpeg"
		    					// or a missing type is kept. An item without an enclosure URL is
		    					// kept with an empty URL.
		    					if (item != null && !"".equals(item.url) && item.type != null && item.type.length() > 0 && !item.type.toLowerCase().contains("audio"))
		    						item = null;
		    					if (item != null)
		    					{
		    						if ("".equals(item.title))
		    							item.title = default_title;
		    						if ("".equals(item.description))
		    							item.description = default_description;
					    			AudioItem audio_item = new AudioItem(item.url, item.title, item.description, track_type, item.author, "", item.pubDate, item.duration);
					    			result.items.add(audio_item);
		    					}
			    			}
			    			else if (in_rss && found_channel)
			    			{
				    			// Item children never reach this branch because parseItem consumes
				    			// them. Any other unprefixed title, description or link under the
				    			// channel sets the value, and the last one wins.
				    			if (prefix.length() == 0)
				    			{
					    			if ("title".equalsIgnoreCase(tag))
					    			{
					    				playlistInfoBuilder.setTitle(XMLUtils.safeNextText(xpp));
					    			}
					    			else if ("description".equalsIgnoreCase(tag))
					    			{
					    				playlistInfoBuilder.setDescription(XMLUtils.safeNextText(xpp));
					    			}
					    			else if ("link".equalsIgnoreCase(tag))
					    			{
					    				playlistInfoBuilder.setLink(XMLUtils.safeNextText(xpp));
					    			}
				    			}
				    			else if ("itunes".equalsIgnoreCase(prefix))
				    			{
				    				if ("subtitle".equalsIgnoreCase(tag))
					    			{
					    				playlistInfoBuilder.setSubtitle(XMLUtils.safeNextText(xpp));
					    			}
					    			else if ("summary".equalsIgnoreCase(tag))
					    			{
					    				// itunes:summary and the plain description share one
					    				// setter, so whichever comes later wins.
					    				playlistInfoBuilder.setDescription(XMLUtils.safeNextText(xpp));
					    			}
					    			else if ("author".equalsIgnoreCase(tag))
					    			{
					    				playlistInfoBuilder.setArtist(XMLUtils.safeNextText(xpp));
					    			}
					    			else if ("image".equalsIgnoreCase(tag))
					    			{
					    	            String image = XMLUtils.getAttributeValueIgnoreCase(xpp, "href");
					    	            if (image.length() > 0)
					    	            {
					    	            	// Resolved the same way as enclosure URLs: the
					    	            	// absolute form is used only when it passes
					    	            	// testExists.
					    	            	if (!NetUtils.isValidUrl(image))
					    	            	{
						    	            	String new_image = NetUtils.getAbsolutePath(image, base_url);
						    	            	if (new_image.length() > 0 && NetUtils.testExists(new_image))
						    	            		image = new_image;
					    	            	}
					    	            	playlistInfoBuilder.setImage(image);
					    	            }
					    			}
				    			}
			    			}
			    		}
			    	}
			    	else if (eventType == XmlPullParser.END_TAG)
			    	{
			    		String tag = xpp.getName();
			    		// Closing channel or rss clears the flag, so items appearing afterwards
			    		// stop the parse.
			    		if ("channel".equalsIgnoreCase(tag))
			    			found_channel = false;
			    		else if ("rss".equalsIgnoreCase(tag))
			    			in_rss = false;
			    	}
			    	eventType = xpp.next();
			    }
		        // Reached on normal end, a break or a cancel; after an exception the info stays
		        // unset.
		        result.info = playlistInfoBuilder.build();
		    }
		    finally
		    {
	            reader.close();
		    }
		} 
		catch (XmlPullParserException e) 
		{
		    // On malformed XML the items found so far are kept only if the error came while inside
		    // rss and channel; otherwise the list is emptied.
		    e.printStackTrace();
		    // keep the items found so far only if parsing stopped inside the channel
		    if (!in_rss || !found_channel)
		    	result.items = Collections.emptyList();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// A read or decoding failure discards all items.
			result.items = Collections.emptyList();
		}		
		return result;
	}
	
    static final List<String> knownMimeTypes;
    
    static 
    {
        List<String> types = new ArrayList<>();
        types.add("application/rss+xml");
        types.add("application/atom+xml");
        types.add("application/xml");
        types.add("text/xml");
        // Wrapped as unmodifiable because the same list is returned to every caller.
        knownMimeTypes = Collections.unmodifiableList(types);
    }
    
	@Override
	public List<String> getSupportedMimeTypes() 
	{
		return knownMimeTypes;
	}
	
	public void setStripHtmlFromDescriptionText(boolean stripHtmlFromDescriptionText)
	{
		this.stripHtmlFromDescriptionText = stripHtmlFromDescriptionText;
	}

	@Override
	public void cancel() 
	{
		cancelled = true;
	}
	
	@Override
	public boolean isXml() 
	{
		return true;
	}
}
