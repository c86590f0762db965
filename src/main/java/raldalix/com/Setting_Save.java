/*
 * Keeps three integer settings (quality, color, flash) in a single static instance, each in its
 * own private SharedPreferences file under one key. Values are written as decimal text with every
 * character shifted up by 4, and they are read back by shifting down by 4 and parsing. Reads fall
 * back to 100 for quality and 0 for color and flash when nothing is stored, and return 0 if the
 * stored text cannot be parsed.
 */
package raldalix.com;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting_Save {

	private Context m_Context;
	private static Setting_Save m_Instance;

	private static final String QUALITY_SAVED = "quality_saved";
	private static final String COLOR_SAVED = "color_saved";
	private static final String FLASH_SAVED = "flash_saved";

	private static final String KEY_QUALITY = "key_quality";
	private static final String KEY_COLOR = "key_color";
	private static final String KEY_FLASH = "key_flash";

	/**
	 * Keeps the application Context of the first getInstance call, so no screen is held after it
	 * closes. Contexts passed in later calls are ignored.
	 */
	private Setting_Save(Context context) {
		m_Context = context.getApplicationContext();
	}

	/**
	 * Synchronized so two threads cannot both see null and build separate instances.
	 */
	public static synchronized Setting_Save getInstance(Context context) {
		if (m_Instance == null) {
			m_Instance = new Setting_Save(context);
		}
		return m_Instance;
	}

	public void setQualitySaved(int _nPoint) {
		SharedPreferences spreferences = m_Context.getSharedPreferences(
				QUALITY_SAVED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spreferences.edit();
		editor.putString(KEY_QUALITY, encodeText(Integer.toString(_nPoint)));
		// commit writes before returning, so a following read sees the value.
		editor.commit();
	}

	public int getQualitySaved() {
		SharedPreferences spreferences = m_Context.getSharedPreferences(
				QUALITY_SAVED, Context.MODE_PRIVATE);
		int _nPoint = 0;
		// The default is encoded so it goes through the same decode as a saved value: '1' (49)
		// becomes '5' (53) and '0' becomes '4', giving "544", which decodes back to "100".
		String _sPoint = encodeText("100");
		try {
			_sPoint = spreferences.getString(KEY_QUALITY, _sPoint);
			_sPoint = decodeText(_sPoint);
			_nPoint = Integer.parseInt(_sPoint);
		} catch (Exception e) {
			_nPoint = 0;
		}
		return _nPoint;
	}

	public void setColorSaved(int _nPoint) {
		SharedPreferences spreferences = m_Context.getSharedPreferences(
				COLOR_SAVED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spreferences.edit();
		editor.putString(KEY_COLOR, encodeText(Integer.toString(_nPoint)));
		editor.commit();
	}

	public int getColorSaved() {
		SharedPreferences spreferences = m_Context.getSharedPreferences(
				COLOR_SAVED, Context.MODE_PRIVATE);
		int _nPoint = 0;
		String _sPoint = encodeText("0");
		try {
			_sPoint = spreferences.getString(KEY_COLOR, _sPoint);
			_sPoint = decodeText(_sPoint);
			_nPoint = Integer.parseInt(_sPoint);
		} catch (Exception e) {
			_nPoint = 0;
		}
		return _nPoint;
	}

	public void setFlashSaved(int _nPoint) {
		SharedPreferences spreferences = m_Context.getSharedPreferences(
				FLASH_SAVED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spreferences.edit();
		editor.putString(KEY_FLASH, encodeText(Integer.toString(_nPoint)));
		editor.commit();
	}

	public int getFlashSaved() {
		SharedPreferences spreferences = m_Context.getSharedPreferences(
				FLASH_SAVED, Context.MODE_PRIVATE);
		int _nPoint = 0;
		String _sPoint = encodeText("0");
		try {
			_sPoint = spreferences.getString(KEY_FLASH, _sPoint);
			_sPoint = decodeText(_sPoint);
			_nPoint = Integer.parseInt(_sPoint);
		} catch (Exception e) {
			_nPoint = 0;
		}
		return _nPoint;
	}

	public String encodeText(String _sFromText) {
		// Adds 4 to each char code and decodeText subtracts 4, so digit strings such as "-5"
		// round-trip.
		char _oText[] = new char[_sFromText.length()];
		for (int i = 0; i < _sFromText.length(); ++i) {
			_oText[i] = (char) (_sFromText.charAt(i) + 4);
		}
		return String.valueOf(_oText);
	}

	public String decodeText(String _sFromText) {
		char _oText[] = new char[_sFromText.length()];
		for (int i = 0; i < _sFromText.length(); ++i) {
			_oText[i] = (char) (_sFromText.charAt(i) - 4);
		}
		return String.valueOf(_oText);
	}
}
