/*
 * Process-wide holder for the sing-along, open-duet and karaoke lists parsed by TabXmlParser, kept
 * across screens through one lazily created instance. clear drops every cached reference, so the
 * getters return null until the lists are set again.
 */
package com.telmenia.redkaraoke.singrecord.home;

import com.telmenia.redkaraoke.singrecord.home.audioRecording.AudioRecordingAdapter;
import com.telmenia.redkaraoke.singrecord.home.videoRecording.HomeItemAdapter;
import com.telmenia.redkaraoke.singrecord.util.api.TabXmlParser;

public final class HomeSessionCache {
	private static HomeSessionCache instance;

	private TabXmlParser singAlongList;
	private TabXmlParser openDuetList;
	private TabXmlParser karaokeList;
	
	private HomeItemAdapter videoAdapter;
	private AudioRecordingAdapter audioAdapter;
	
	/**
	 * The constructor is private, so getInstance is the only way to obtain the object.
	 */
	private  HomeSessionCache() {
		
	}

	public static HomeSessionCache getInstance() {
		if (HomeSessionCache.instance == null) {
			HomeSessionCache.instance = new HomeSessionCache();
		}
		
		return HomeSessionCache.instance;
	}

	public TabXmlParser getSingAlongList() {
		return singAlongList;
	}

	public void setSingAlongList(TabXmlParser singAlongList) {
		this.singAlongList = singAlongList;
	}

	public TabXmlParser getOpenDuetList() {
		return openDuetList;
	}

	public void setOpenDuetList(TabXmlParser openDuetList) {
		this.openDuetList = openDuetList;
	}

	public TabXmlParser getKaraokeList() {
		return karaokeList;
	}

	public void setKaraokeList(TabXmlParser karaokeList) {
		this.karaokeList = karaokeList;
	}

	public void clear() {
		singAlongList = null;
		karaokeList = null;
		openDuetList = null;
		videoAdapter = null;
		audioAdapter = null;
		
	}
}
