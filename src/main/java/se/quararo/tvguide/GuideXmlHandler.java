/*
 * Builds channels and programmes from guide XML as SAX callbacks arrive. startDocument creates
 * both result collections and the text buffer, so it must run before any other callback.
 * startElement opens a Channel or Programme when the element has its required attributes.
 * endElement copies the buffered text of each child into the open object, and files that object
 * when its closing tag arrives. Another thread can set the interrupt flag to stop the parse at the
 * next start tag.
 */
package se.quararo.tvguide;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class GuideXmlHandler extends DefaultHandler {
	private ChannelKeyMap channels;
	private ProgrammeList programmes;
	private Channel currentChannel;
	private Programme currentProgramme;
	private StringBuilder textBuffer;
	private boolean inVideo = false;
	/**
	 * Set by an episode-num start tag whose system attribute is onscreen in any case, and cleared
	 * when that element ends.
	 */
	private boolean inOnScreenEpisode = false;
	/**
	 * Once set, this flag stays set, so the handler ends any later parse at its first start tag.
	 */
	private boolean interrupted = false;
	
	public final void interrupt() {
		interrupted = true;
	}
	
	public final ChannelKeyMap getChannels() {
		return this.channels;
	}
	
	public final ProgrammeList getProgrammes() {
		return this.programmes;
	}
	
	@Override
	public final void characters(final char[] ch, final int start, final int length) throws SAXException {
		super.characters(ch, start, length);
		// Text for one element may arrive in several chunks, so it is appended. startElement
		// clears the buffer, so at an end tag it holds the text since the latest start tag.
		textBuffer.append(ch, start, length);
	}
	
	@Override
	public final void endElement(final String uri, final String localName, final String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		//Check for end channel element, fetch child element values
		if(currentChannel != null) {
			// Tag names are matched without regard to case. Matching uses localName, which the
			// namespace-aware parser of SaxGuideParser reports.
			if(localName.equalsIgnoreCase("display-name")) {
				currentChannel.setName(textBuffer.toString().trim());
			} else if(localName.equalsIgnoreCase("base-url")) {
				currentChannel.setFeedUrl(textBuffer.toString().trim());
			} else if(localName.equalsIgnoreCase("icon")) {
				//Icon URL is taken from the src attribute in startElement
			} else if(localName.equalsIgnoreCase("channel")) {
				//Complete
				AppLog.log("[NoNameTVParserSAX]", "   Added channel: " + currentChannel.getChannelKey());
				// The channel is stored under its id attribute, and clearing currentChannel stops
				// later tags from being applied to it.
				channels.put(currentChannel.getChannelKey(), currentChannel);
				currentChannel = null;
			}
		}
		
		//Check for end programme element, fetch child element values
		if(currentProgramme != null) {
			if(localName.equalsIgnoreCase("title")) {
				currentProgramme.setTitle(textBuffer.toString().trim());
			} else if(localName.equalsIgnoreCase("sub-title")) {
				currentProgramme.setSubTitle(textBuffer.toString().trim());
			} else if(inOnScreenEpisode && localName.equalsIgnoreCase("episode-num")) {
				currentProgramme.setEpisodeNum(textBuffer.toString().trim());
				inOnScreenEpisode = false;
			} else if(localName.equalsIgnoreCase("desc")) {
				currentProgramme.setDescription(textBuffer.toString().trim());
			} else if(localName.equalsIgnoreCase("date")) {
				currentProgramme.setDate(textBuffer.toString().trim());
			} else if(localName.equalsIgnoreCase("category")) {
				currentProgramme.addCategory(textBuffer.toString().trim());
			} else if(localName.equalsIgnoreCase("director")) {
				currentProgramme.addDirector(textBuffer.toString().trim());
			} else if(localName.equalsIgnoreCase("actor")) {
				currentProgramme.addActor(textBuffer.toString().trim());
			} else if(inVideo && localName.equalsIgnoreCase("aspect")) {
				currentProgramme.setAspect(textBuffer.toString().trim());
			} else if(localName.equalsIgnoreCase("video")) {
				inVideo = false;
			} else if(localName.equalsIgnoreCase("programme")) {
				//Complete
				AppLog.log("[NoNameTVParserSAX]", "   Added: " + currentProgramme.getTitle());
				programmes.add(currentProgramme);
				currentProgramme = null;
			}
		}
	}
	
	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		channels = new ChannelKeyMap();
		programmes = new ProgrammeList();
		textBuffer = new StringBuilder();
	}
	
	@Override
	public final void startElement(final String uri, final String localName, final String qName, final Attributes attrs) throws SAXException {
		super.startElement(uri, localName, qName, attrs);
		
		// Throwing ends the parse; the parse methods of SaxGuideParser catch it and return null
		// instead of partial data.
		if(interrupted) {
			throw new SAXException("Parser was interrupted by user");
		}
		
		if(localName.equalsIgnoreCase("channel")) {
			final String channelId = attrs.getValue("id");
			// A channel without an id is ignored together with its child elements, because
			// currentChannel stays null.
			if(channelId != null) {
				currentChannel = new Channel();
				currentChannel.setChannelKey(channelId);
			}
		} else if(currentChannel != null) {
			if(localName.equalsIgnoreCase("icon")) {
				final String iconUrl = attrs.getValue("src");
				if(iconUrl != null) {
					currentChannel.setIconUrl(iconUrl);
				}
			}
		}
		
		if(localName.equalsIgnoreCase("programme")) {
			//Check for mandatory attributes
			final String start = attrs.getValue("start");
			final String stop = attrs.getValue("stop");
			final String channelId = attrs.getValue("channel");
			// All three attributes are required; a programme missing any of them is skipped with
			// its children. If start or stop fails to parse inside the setters, that date becomes
			// null but the programme is still kept.
			if(channelId != null && start != null && stop != null) {
				currentProgramme = new Programme();
				currentProgramme.setChannelId(channelId);
				currentProgramme.setStart(start);
				currentProgramme.setStop(stop);
			}
		} else if(currentProgramme != null) {
			if(localName.equalsIgnoreCase("video")) {
				inVideo = true;
			} else if(localName.equalsIgnoreCase("episode-num")) {
				String episodeType = attrs.getValue("system");
				if(episodeType != null) {
					if(episodeType.equalsIgnoreCase("onscreen")) {
						inOnScreenEpisode = true;
					}
				}
			}
		}
		
		//Reset text buffer
		textBuffer.setLength(0);
	}
}
