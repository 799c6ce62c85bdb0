/*
 * Holds one guide programme with its times, texts, and lists of categories, directors and actors,
 * filled in by GuideXmlHandler through the setters and add methods. Start and stop strings are
 * parsed into dates, and the category text and genre are derived lazily, once. Programmes sort by
 * start time, then by stop time.
 */
package se.quararo.tvguide;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class Programme implements Serializable, Comparable<Programme> {
	/**
	 * Expects 14 digits from year to seconds, then a space and a numeric zone offset such as
	 * +0100.
	 */
	private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss Z");
	public String channelId = null;
	public Date start = null;
	public Date stop = null;
	public String title = null;
	public String subTitle = null;
	public String description = null;
	public String date = null;
	public ArrayList<String> categories = new ArrayList<String>();
	public String episodeNum = null;
	public ArrayList<String> directors = new ArrayList<String>();
	public ArrayList<String> actors = new ArrayList<String>();
	public String aspect = null;
	private String cachedCategoryText = null;
	private String genre = null;
	/**
	 * Joins categories with " / ", leaving out movie, Movies and series in any case, and sports in
	 * lower case only. The first category matching movie, film, series or sports sets genre. For
	 * Movie, Drama, Comedy this gives "Drama / Comedy" with genre movie; for film, Drama it gives
	 * "film / Drama" with genre movie. The result is cached, so categories added after the first
	 * call are not reflected.
	 */
	public final String getCategoryText() {
		if(cachedCategoryText == null) {
			String catText = "";
			for(String item : categories) {
				//Do not include category like "movie" or "series"
				if((item.compareToIgnoreCase("movie") == 0)
						|| (item.compareToIgnoreCase("Movies") == 0)
						|| (item.compareToIgnoreCase("series") == 0)
						|| (item.compareTo("sports") == 0)) {
					//Skip this item
				} else {
					//Add
					if(catText.length() > 0) {
						catText += " / ";
					}
					catText += item;
				}
				//Check if movie or series or sports
				if(genre == null) {
					if((item.compareToIgnoreCase("movie") == 0) || (item.compareToIgnoreCase("film") == 0)) {
						genre = "movie";
					} else if(item.compareToIgnoreCase("series") == 0) {
						genre = "series";
					} else if(item.compareToIgnoreCase("sports") == 0) {
						genre = "sports";
					}
				}
			}
			cachedCategoryText = catText;
		}
		return cachedCategoryText;
	}
	public final void setChannelId(String id) {
		channelId = new String(id);
	}
	/**
	 * Returns null when no category names a genre; after the first call it does not rescan, since
	 * the cached text is returned as it is.
	 */
	public final String getGenre() {
		if(genre == null) {
			//Force parsing
			getCategoryText();
		}
		return genre;
	}
	public final void setStart(String lstart) {
		if(start == null) {
			start = new Date();
		}
		try {
			start = DATE_FORMAT.parse(lstart);
        } catch (ParseException e) {
        	start = null;
			e.printStackTrace();
		}
	}
	public final String getChannelId() {
		return channelId;
	}
	public final void setStop(String lstop) {
		if(stop == null) {
			stop = new Date();
		}
		try {
			stop = DATE_FORMAT.parse(lstop);
        } catch (ParseException e) {
        	stop = null;
			e.printStackTrace();
		}
	}
	@Override
	public final int compareTo(Programme programme2) {
		int compareValue = this.start.compareTo(programme2.start);
		if (compareValue != 0) {
			return compareValue;
		}
		return this.stop.compareTo(programme2.stop);
	}
	public final Date getStart() {return start;}
	/**
	 * The string setters build a new String from their argument, so each one needs a non-null
	 * value.
	 */
	public final void setTitle(String title) {this.title = new String(title);}
	public final Date getStop() {return stop;}
	public final void setSubTitle(String subTitle) {this.subTitle = new String(subTitle);}
	public final String getTitle() {return title;}
    public final void setDescription(String description){this.description = new String(description);}
	public final String getSubTitle() {return subTitle;}
	public final void setDate(String date) {this.date = new String(date);}
	public final String getDescription() {return description;}
	public final void setEpisodeNum(String episodeNum){this.episodeNum = new String(episodeNum);}
	public final String getEpisodeNum(){return this.episodeNum;}
	public final void addCategory(String category) {this.categories.add(category);}
	public final ArrayList<String> getDirectors(){return this.directors;}
	public final void addDirector(String director) {this.directors.add(director);}
	public final ArrayList<String> getActors(){return this.actors;}
	public final void addActor(String actor) {this.actors.add(actor);}
	public final void setAspect(String aspect) {this.aspect = new String(aspect);}
}
