/*
 * Downloads a JSON catalogue of camera filters, builds ShaderEffect objects for its "themes" and
 * "effects" arrays, and keeps them in a lazily created singleton. load() parses the catalogue if
 * it has not been parsed yet. It then fills the themes list with frame overlays, using a
 * passthrough filter for the "No-effect" entry, and fills the effects list through createFilter.
 * Finally it numbers both into one combined list, themes first. getFilterList falls back to a
 * single plain ShaderEffect when nothing was loaded. clear() empties the lists and drops the
 * singleton, so the next getInstance starts from scratch.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.util.Log;

import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.CameraRecorder;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.RecorderHost;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ContextProvider;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.BrightestPixelFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.BrightnessFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.CircularWarpFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.ColorOverlayFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.ColorScaleFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.ColorWeightsFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.ContrastFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.CrossFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.DesaturateFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.DocumentaryFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.DownloadableVideoEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.FrameCaptureFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.GradientScreenFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.GrainFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.GrayscaleFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.InvertFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.LamoishFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.LightFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.ListeningPassthroughFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.PassthroughFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.PosterizeFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.SaturationFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.SharpnessFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.SketchFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.StylizeFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.TextureOverlayFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.TintFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.VignetteFilter;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import net.secure.client.HttpsConnector;

public final class ResourceManager {
	/**
	 * Created by getInstance and reset to null by clear().
	 */
	private static ResourceManager instance;
	/**
	 * Becomes true only once the thread started at the end of load has run its toggle call.
	 */
	private boolean loaded;
	private ArrayList<ShaderEffect> effects;
	private ArrayList<ShaderEffect> themes;
	private ArrayList<ShaderEffect> extraEffects;
	/**
	 * Themes followed by effects, where each filter's level equals its index in this list.
	 */
	private ArrayList<ShaderEffect> allFilters;
	/**
	 * Stays null if the download or parse failed, and load then builds no lists at all.
	 */
	private JSONObject filtersJson;
	private RecorderHost host;
	
	private ResourceManager() {
		this.loaded = false;
		this.effects = new ArrayList<ShaderEffect>();
		this.themes = new ArrayList<ShaderEffect>();
		this.extraEffects = new ArrayList<ShaderEffect>();
		this.allFilters = new ArrayList<ShaderEffect>();
	}
	
	/**
	 * Lists are built only when they are empty, so a repeated load reuses the filter objects it
	 * already has and only renumbers the combined list.
	 */
	public final void load(final RecorderHost host, final Activity activity, final CameraRecorder cameraRecorder) {
		this.host = host;
		// The offset and length of this span are passed to the filters whose constructors take
		// them, such as Documentary, Grain and Vignette.
		final Span previewSize = cameraRecorder.getPreviewSize2();
		if (this.filtersJson == null) {
			this.parseFiltersJson();
		}
		if (this.filtersJson != null) {
			// A themes list that already holds entries is kept as is, so the catalogue is read for
			// themes only once per instance.
			if (this.themes == null || this.themes.size() == 0) {
				final JSONArray themes = (JSONArray)this.filtersJson.get((Object)"themes");
				this.themes = new ArrayList<ShaderEffect>();
				for (int i = 0; i < themes.size(); ++i) {
					final JSONObject jsonObject = (JSONObject)themes.get(i);
					if (jsonObject != null) {
						final String name = (String)jsonObject.get((Object)"name");
						final boolean isVip = jsonObject.get((Object)"isVIP") == Long.valueOf(1L);
						// The "No-effect" theme is built from createFilter's "No-frame" branch and
						// then renamed back to "No-effect", so it keeps the theme's name.
						if (name.equals("No-effect")) {
							final ShaderEffect filter = createFilter(activity, "No-frame", previewSize);
							if (filter != null) {
								filter.setEffectName(name);
								filter.setEnabled(isVip);
								this.themes.add(filter);
							}
						}
						else {
							// Every other theme becomes a frame overlay built from its themeImage
							// and thumbnailImage strings.
							final String themeImage = (String)jsonObject.get((Object)"themeImage");
							final String thumbnailImage = (String)jsonObject.get((Object)"thumbnailImage");
							final FrameCaptureFilter frameCaptureFilter = new FrameCaptureFilter(ContextProvider.getInstance(), themeImage, thumbnailImage);
							frameCaptureFilter.setEffectName(name);
							frameCaptureFilter.setEnabled(isVip);
							// An entry is skipped when contains reports an equal filter already in
							// the list, so repeated catalogue entries are added once.
							if (this.themes.contains(frameCaptureFilter)) {
								continue;
							}
							this.themes.add(frameCaptureFilter);
						}
					}
				}
			}
			this.loadEffects(activity, previewSize);
			// Levels run on from themes into effects; with three themes and two effects, the
			// themes get 0, 1, 2 and the effects get 3, 4.
			final ArrayList<ShaderEffect> allFilters = new ArrayList<ShaderEffect>();
			int level = 0;
			for (final ShaderEffect theme : this.themes) {
				theme.setLevel(level);
				++level;
				allFilters.add(theme);
			}
			for (final ShaderEffect effect : this.effects) {
				effect.setLevel(level);
				++level;
				allFilters.add(effect);
			}
			this.allFilters = allFilters;
		}
		// This thread is started even when the catalogue could not be loaded, so loaded becomes
		// true either way.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				cameraRecorder.toggleOnUiThread(activity);
				ResourceManager.this.loaded = true;
			}
		}).start();
	}
	
	/**
	 * Maps a catalogue name to a new filter and returns null for any name it does not know. "Snow"
	 * also returns null unless the device reports more than 1300 MB of total memory.
	 */
	private static ShaderEffect createFilter(Activity activity, final String name, final Span previewSize) {
		Object result = null;
		if (name.equals("No-effect")) {
			result = new PassthroughFilter(ContextProvider.getInstance());
		}
		else if (name.equals("No-frame")) {
			result = new ListeningPassthroughFilter(ContextProvider.getInstance());
		}
		else if (name.equals("B&W")) {
			result = new GrayscaleFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Sepia")) {
			result = new ColorWeightsFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Power")) {
			result = new ContrastFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Botox")) {
			result = new BrightnessFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Cross")) {
			result = new CrossFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Documentary")) {
			result = new DocumentaryFilter(ContextProvider.getInstance(), previewSize.offset, previewSize.length);
		}
		else if (name.equals("Nocturne")) {
			result = new ColorOverlayFilter(ContextProvider.getInstance(), -16711936);
		}
		else if (name.equals("X-Ray")) {
			result = new ColorOverlayFilter(ContextProvider.getInstance(), -1);
		}
		else if (name.equals("Gray")) {
			result = new DesaturateFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Inverse")) {
			result = new InvertFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Light")) {
			result = new LightFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Grain")) {
			result = new GrainFilter(ContextProvider.getInstance(), previewSize.offset, previewSize.length);
		}
		else if (name.equals("Lamoish")) {
			result = new LamoishFilter(ContextProvider.getInstance(), previewSize.offset, previewSize.length);
		}
		else if (name.equals("Posterize")) {
			result = new PosterizeFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Saturation")) {
			result = new SaturationFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Sharpness")) {
			result = new SharpnessFilter(ContextProvider.getInstance(), previewSize.offset, previewSize.length);
		}
		else if (name.equals("Tint")) {
			result = new TintFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Cool")) {
			result = new ColorScaleFilter(ContextProvider.getInstance(), 0.0f);
		}
		else if (name.equals("Warm")) {
			result = new ColorScaleFilter(ContextProvider.getInstance(), 1.0f);
		}
		else if (name.equals("Vignette")) {
			result = new VignetteFilter(ContextProvider.getInstance(), previewSize.offset, previewSize.length);
		}
		else if (name.equals("Hefe")) {
			result = new TextureOverlayFilter(ContextProvider.getInstance());
		}
		else if (name.equals("LightWarm")) {
			result = new GradientScreenFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Manga")) {
			result = new SketchFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Melt")) {
			result = new CircularWarpFilter(ContextProvider.getInstance());
		}
		else if (name.equals("Monet")) {
			result = new BrightestPixelFilter(ContextProvider.getInstance());
		}
		else if (name.equals("PopArt")) {
			result = new StylizeFilter(ContextProvider.getInstance());
		}
		else {
			final android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
			App.getCurrentActivity();
			((ActivityManager)activity.getSystemService("activity")).getMemoryInfo(memoryInfo);
			// total device memory in MB; unknown before API 16
			double totalMemoryMb;
			if (Build.VERSION.SDK_INT >= 16) {
				// The division is done on longs before widening, so fractions are dropped. For
				// example, 1363148800 bytes gives exactly 1300 MB, which does not pass the check
				// below, while 2147483648 bytes gives 2048 MB, which does.
				totalMemoryMb = memoryInfo.totalMem / 1048576L;
			}
			else {
				// Before API 16 the memory is taken as 0, so "Snow" is never created there.
				totalMemoryMb = 0.0;
			}
			final boolean hasEnoughMemory = totalMemoryMb > 1300.0;
			if (hasEnoughMemory && name.equals("Snow")) {
				result = new DownloadableVideoEffect(ContextProvider.getInstance());
			}
		}
		return (ShaderEffect)result;
	}
	
	/**
	 * The first call, or the first call after clear(), creates an instance with empty lists and no
	 * parsed catalogue.
	 */
	public static ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}
	
	/**
	 * Any exception during download or parse leaves filtersJson at its previous value, which is
	 * null on a first attempt.
	 */
	private JSONObject parseFiltersJson() {
		try {
			this.filtersJson = (JSONObject)new JSONParser().parse(downloadFiltersJson());
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		catch (Exception e) {}
		return this.filtersJson;
	}
	
	/**
	 * Builds effects the same way load builds themes, but every entry goes through createFilter.
	 * Entries whose name yields null are dropped.
	 */
	private ArrayList<ShaderEffect> loadEffects(final Activity activity, final Span previewSize) {
		if (this.effects == null || this.effects.size() == 0) {
			final JSONArray effects = (JSONArray)this.filtersJson.get((Object)"effects");
			this.effects = new ArrayList<ShaderEffect>();
			for (int i = 0; i < effects.size(); ++i) {
				final JSONObject jsonObject = (JSONObject)effects.get(i);
				if (jsonObject != null) {
					final String name = (String)jsonObject.get((Object)"name");
					final boolean isVip = jsonObject.get((Object)"isVIP") == Long.valueOf(1L);
					String blendVideo = "";
					// The key is matched exactly as written, including its trailing colon; any
					// value found is turned into a string.
					if (jsonObject.containsKey((Object)"blendVideo:")) {
						blendVideo = "" + jsonObject.get((Object)"blendVideo:");
					}
					final ShaderEffect filter = createFilter(activity, name, previewSize);
					if (filter != null) {
						filter.setEffectName(name);
						// The video source is set only on a DownloadableVideoEffect and only when
						// a non-empty value was found.
						if (!blendVideo.equals("") && filter instanceof DownloadableVideoEffect) {
							((DownloadableVideoEffect)filter).setSourceUrl(blendVideo);
						}
					}
					if (filter != null) {
						filter.setEnabled(isVip);
						if (this.effects.contains(filter)) {
							continue;
						}
						this.effects.add(filter);
					}
				}
			}
		}
		return this.effects;
	}
	
	/**
	 * Fetches the catalogue text over HTTPS. Encoding, state and I/O errors are logged, and the
	 * method then returns an empty string.
	 */
	private static String downloadFiltersJson() {
		String readStream = "";
		try {
			readStream = RedKaraokeWebService.readStream(HttpsConnector.openConnection("https://img.singalong.example/es/filters/filters_android_117.json").getInputStream());
		}
		catch (UnsupportedEncodingException e) {
			Log.e("UnsupportedEncoding", e.toString());
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			Log.e("IllegalStateException", e.toString());
			e.printStackTrace();
		}
		catch (IOException e) {
			Log.e("IOException", e.toString());
			e.printStackTrace();
		}
		return readStream;
	}
	
	/**
	 * Lists handed out earlier by getEffects, getThemes or getFilterList are these same objects,
	 * so callers holding them see them emptied.
	 */
	public final void clear() {
		if (this.effects != null) {
			this.effects.clear();
		}
		if (this.themes != null) {
			this.themes.clear();
		}
		if (this.allFilters != null) {
			this.allFilters.clear();
		}
		instance = null;
	}
	
	/**
	 * When nothing was loaded, this stores and returns a one-element list holding a default
	 * ShaderEffect, and later calls return that same list.
	 */
	public final ArrayList<ShaderEffect> getFilterList() {
		if (this.allFilters == null || this.allFilters.size() == 0) {
			this.allFilters = new ArrayList<ShaderEffect>();
			this.allFilters.add(new ShaderEffect(ContextProvider.getInstance()));
		}
		return this.allFilters;
	}
	
	/**
	 * Returns the live list that clear() empties, not a copy.
	 */
	public final ArrayList<ShaderEffect> getEffects() {
		return this.effects;
	}
	
	public final ArrayList<ShaderEffect> getThemes() {
		return this.themes;
	}
}
