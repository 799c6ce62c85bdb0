package se.quararo.tvguide;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads guide files that are XML channel and programme lists; each call reads the whole stream
 * into memory before parsing.
 */
public final class SaxGuideParser extends TvDataParser {
	private GuideXmlHandler contentHandler = null;
	private Boolean ignoreErrors = false;
	
	/**
	 * @param inputStream	The input stream containing XML data.
	 * @return	Returns the encoding of the XML as either iso-8859-1, utf-8 or null if unable to determine it.
	 */
	private static String detectEncoding(final InputStream inputStream) {
		// Stays null when no line holds "encoding=" or the name is not one of the two known names;
		// InputSource then gets no encoding, and the parser decides it.
		String encoding = null;
		// Decodes with the platform charset, which is enough to find the ASCII declaration. The
		// reader reads from its own copy of the bytes, so the parser later starts from the
		// beginning.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			String line = reader.readLine();
			while(line != null) {
				if(line.contains("encoding=")) {
					break;
				}
				line = reader.readLine();
			}
			if(line != null) {
				if(line.toLowerCase().contains("iso-8859-1")) {
					encoding = "iso-8859-1";
				} else if(line.toLowerCase().contains("utf-8")) {
					encoding = "utf-8";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encoding;
	}
	
	/**
	 * Turns off resolving of external entities; parsers that do not know these features are left as they are.
	 */
	private static void disableExternalEntities(final XMLReader xmlReader) {
		// Each feature is set in turn, so a parser that rejects the first one leaves the second
		// unset as well.
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// Feature not supported by this parser
		}
	}
	
	@Override
	public final String getBaseUrl() {
		// A relative file name; it is joined to the feed location outside this class.
		return "channels.xml.gz";
	}
	
	@Override
	public final String buildProgramUrl(Channel channel, Date date) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. Example: key
		// "svt1" on 5 March 2012 gives "svt1_2012-03-05.xml.gz".
		final String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
		return channel.getChannelKey() + "_" + dateStr + ".xml.gz";
	}
	
	@Override
	public final ChannelKeyMap parseChannels(InputStream inputStream) {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ChannelKeyMap channels = null;
		
		try {
			final ByteArrayOutputStream baoutstream = new ByteArrayOutputStream();
			byte buffer[] = new byte[2048];
			int bytes = inputStream.read(buffer);
			// read returns -1 at end of stream; a return of 0 would also end the loop.
			while(bytes > 0) {
				baoutstream.write(buffer, 0, bytes);
				bytes = inputStream.read(buffer);
			}
			
			final byte fileContent[] = baoutstream.toByteArray();
			// Scans a separate stream over the same bytes, so the stream given to the parser is
			// not used up.
			final String encoding = detectEncoding(new ByteArrayInputStream(fileContent));
			
			final InputSource inputSource = new InputSource(new ByteArrayInputStream(fileContent));
			inputSource.setEncoding(encoding);
			AppLog.log("[NoNameTVParserSAX]", "Using XML encoding " + encoding);
			
			final SAXParser saxParser = factory.newSAXParser();
			final XMLReader xmlReader = saxParser.getXMLReader();
			disableExternalEntities(xmlReader);
			// Stored in a field so that reset() on another thread can interrupt it while the parse
			// runs.
			contentHandler = new GuideXmlHandler();
			xmlReader.setContentHandler(contentHandler);
			
			// Parse the XML document:
			xmlReader.parse(inputSource);
			channels = contentHandler.getChannels();
			// Cleared after a successful parse, so a later reset() has nothing to interrupt. If
			// the parse throws, the field keeps the old handler.
			contentHandler = null;
		} catch (Exception e) {	//Includes InterruptedIOException
			// Any failure, an interrupt through reset() among them, gives null rather than a
			// partial map.
			channels = null;
		}
		return channels;
	}

	@Override
	public final ProgrammeList parsePrograms(InputStream inputStream) {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ProgrammeList programmes = null;
		
		try {
			final ByteArrayOutputStream baoutstream = new ByteArrayOutputStream();
			byte buffer[] = new byte[2048];
			int bytes = inputStream.read(buffer);
			while(bytes > 0) {
				baoutstream.write(buffer, 0, bytes);
				bytes = inputStream.read(buffer);
			}
			
			final byte fileContent[] = baoutstream.toByteArray();
			final String encoding = detectEncoding(new ByteArrayInputStream(fileContent));
			
			final InputSource inputSource = new InputSource(new ByteArrayInputStream(fileContent));
			inputSource.setEncoding(encoding);
			AppLog.log("[NoNameTVParserSAX]", "Using XML encoding " + encoding);
			
			final SAXParser saxParser = factory.newSAXParser();
			final XMLReader xmlReader = saxParser.getXMLReader();
			disableExternalEntities(xmlReader);
			contentHandler = new GuideXmlHandler();
			xmlReader.setContentHandler(contentHandler);
			
			// Parse the XML document:
			xmlReader.parse(inputSource);
			programmes = contentHandler.getProgrammes();
			contentHandler = null;
		} catch (Exception e) {	//Includes InterruptedIOException
			programmes = null;
		}
		
		return programmes;
	}
	
	@Override
	public final void reset() {
		// Sets a flag that the handler checks at the next start tag, so the parse stops at the
		// next element rather than at once.
		// Read once, because the parsing thread may clear the field at any time.
		final GuideXmlHandler handler = contentHandler;
		if(handler != null) {
			handler.interrupt();
		}
	}
}
