package com.ibm.symphony.preferences;

import com.ibm.icu.text.Collator;
import com.ibm.icu.util.ULocale;
import com.ibm.symphony.core.internal.core.postcfg.PostInstCfg;
import com.ibm.symphony.filetype.FileTypePlugin;
import com.ibm.symphony.ui.common.ProductHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

public class RegionalSettingsEditor extends BasePreferencePage implements
		IWorkbenchPreferencePage {
	private static final String CLAZZ = RegionalSettingsEditor.class.getName();//$NON-NLS-1$
	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");
	public static final String LocaleSetting = "LocaleSetting";//$NON-NLS-1$
	private static final String rcpinstallKeyName = "com.ibm.rcp.core.locale";//$NON-NLS-1$

	private Combo LocaleCombo;
	private Combo UILangCombo;
	private String curLocale = "";//$NON-NLS-1$
	private String curUILanguage = "";//$NON-NLS-1$
	int nSelectedLocaleIndex = -1;
	int nSelectedUILangIndex = -1;
	private final int nMaxItemCount = 20;
	private IPreferenceStore pStore;
	private ArrayList installedLanguageList;
	
	/**
	 * Each row is {locale ID, UI language code}. Row 0 (en_US) is never read by the install scan,
	 * because both scan loops start at index 1 and "en" is always added first by
	 * GetCurrentSettings. Row positions 1..28 are the nl1/nl2/nl3 group ranges used by
	 * GetInstalledLanguages, so order matters here.
	 */
	private String[][] LanguageList = {
			{"en_US","en"},//$NON-NLS-1$ $NON-NLS-2$
			{"ca_ES","ca"},//$NON-NLS-1$ $NON-NLS-2$
			{"es_ES","es"},//$NON-NLS-1$ $NON-NLS-2$
			{"de_DE","de"},//$NON-NLS-1$ $NON-NLS-2$
			{"fr_FR","fr"},//$NON-NLS-1$ $NON-NLS-2$
			{"it_IT","it"},//$NON-NLS-1$ $NON-NLS-2$
			{"ja_JP","ja"},//$NON-NLS-1$ $NON-NLS-2$
			{"ko_KR","ko"},//$NON-NLS-1$ $NON-NLS-2$
			{"pt_BR","pt_BR"},//$NON-NLS-1$ $NON-NLS-2$
			{"zh_CN","zh"},//$NON-NLS-1$ $NON-NLS-2$
			{"zh_TW","zh_TW"},//$NON-NLS-1$ $NON-NLS-2$
			{"ar_EG","ar"},//$NON-NLS-1$ $NON-NLS-2$
			{"cs_CZ","cs"},//$NON-NLS-1$ $NON-NLS-2$
			{"da_DK","da"},//$NON-NLS-1$ $NON-NLS-2$
			{"el_GR","el"},//$NON-NLS-1$ $NON-NLS-2$
			{"fi_FI","fi"},//$NON-NLS-1$ $NON-NLS-2$
			{"he_IL","iw"},//$NON-NLS-1$ $NON-NLS-2$
			{"hu_HU","hu"},//$NON-NLS-1$ $NON-NLS-2$
			{"nb_NO","no"},//$NON-NLS-1$ $NON-NLS-2$
			{"nl_NL","nl"},//$NON-NLS-1$ $NON-NLS-2$
			{"pl_PL","pl"},//$NON-NLS-1$ $NON-NLS-2$
			{"pt_PT","pt"},//$NON-NLS-1$ $NON-NLS-2$
			{"ru_RU","ru"},//$NON-NLS-1$ $NON-NLS-2$
			{"sv_SE","sv"},//$NON-NLS-1$ $NON-NLS-2$
			{"tr_TR","tr"},//$NON-NLS-1$ $NON-NLS-2$
			{"sk_SK","sk"},//$NON-NLS-1$ $NON-NLS-2$
			{"sl_SI","sl"},//$NON-NLS-1$ $NON-NLS-2$
			{"th_TH","th"},//$NON-NLS-1$ $NON-NLS-2$
			{"kk_KZ","kk"}//$NON-NLS-1$ $NON-NLS-2$
	};
	
	/**
	 * Each row is {locale ID, message key}. The display name from Messages is also the key passed
	 * to Combo.setData, so two rows whose names translate to the same text would share one data
	 * slot and the later ID wins.
	 */
	private String [][] LocaleList = {
			{"af_NA", "LOCALE_AFRIKAANS_NAMIBIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"af_ZA", "LOCALE_AFRIKAANS_SAFRICA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ak_GH", "LOCALE_AKAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"am_ET", "LOCALE_AMHARIC"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ar_EG", "LOCALE_ARABIC_EGYPT"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ar_LB", "LOCALE_ARABIC_LEBANON"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ar_SA", "LOCALE_ARABIC_SAUDI_ARABIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ar_TN", "LOCALE_ARABIC_TUNISIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"hy_AM", "LOCALE_ARMENIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"az_AZ", "LOCALE_AZERI_LATIN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"eu_ES", "LOCALE_BASQUE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"be_BY", "LOCALE_BELARUSIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"bn_BD", "LOCALE_BENGALI_BANGLADESH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"bn_IN", "LOCALE_BENGALI_INDIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"bs_BA", "LOCALE_BOSNIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"br_FR", "LOCALE_BRETON"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"bg_BG", "LOCALE_BULGARIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"my_MM", "LOCALE_BURMESE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ca_ES", "LOCALE_CATALAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"zh_HK", "LOCALE_CHINESE_HONGKONG"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"zh_MO", "LOCALE_CHINESE_MACAU"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"zh_CN", "LOCALE_CHINESE_SIMPLIFIED"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"zh_SG", "LOCALE_CHINESE_SINGAPORE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"zh_TW", "LOCALE_CHINESE_TRADITIONAL"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"cv_RU", "LOCALE_CHUVASH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"hr_HR", "LOCALE_CROATIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"cs_CZ", "LOCALE_CZECH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"da_DK", "LOCALE_DANISH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"nl_BE", "LOCALE_DUTCH_BELGIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"nl_NL", "LOCALE_DUTCH_NETHERLANDS"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"dz_BT", "LOCALE_DZONGKHA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_AU", "LOCALE_ENGLISH_AUS"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_BZ", "LOCALE_ENGLISH_BELIZE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_CA", "LOCALE_ENGLISH_CAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_IE", "LOCALE_ENGLISH_EIRE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_GH", "LOCALE_ENGLISH_GHANA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_IN", "LOCALE_ENGLISH_INDIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_JM", "LOCALE_ENGLISH_JAMAICA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_NA", "LOCALE_ENGLISH_NAMIBIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_NZ", "LOCALE_ENGLISH_NZ"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_PH", "LOCALE_ENGLISH_PHILIPPINES"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_ZA", "LOCALE_ENGLISH_SAFRICA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_TT", "LOCALE_ENGLISH_TRINIDAD"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_GB", "LOCALE_ENGLISH_UK"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_US", "LOCALE_ENGLISH_US"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"en_ZW", "LOCALE_ENGLISH_ZIMBABWE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"eo", "LOCALE_ESPERANTO"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"et_EE", "LOCALE_ESTONIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ee_GH", "LOCALE_EWE_GHANA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fo_FO", "LOCALE_FAEROESE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fa_IR", "LOCALE_FARSI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fi_FI", "LOCALE_FINNISH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fr_BE", "LOCALE_FRENCH_BELGIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fr_CA", "LOCALE_FRENCH_CANADIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fr_FR", "LOCALE_FRENCH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fr_LU", "LOCALE_FRENCH_LUXEMBOURG"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fr_MC", "LOCALE_FRENCH_MONACO"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fr_CH", "LOCALE_FRENCH_SWISS"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fy_NL", "LOCALE_FRISIAN_NETHERLANDS"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"fur_IT", "LOCALE_FRIULIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"gl_ES", "LOCALE_GALICIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"lg_UG", "LOCALE_GANDA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"gsc_FR", "LOCALE_GASCON"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ka_GE", "LOCALE_GEORGIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"de_AT", "LOCALE_GERMAN_AUSTRIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"de_DE", "LOCALE_GERMAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"de_LI", "LOCALE_GERMAN_LIECHTENSTEIN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"de_LU", "LOCALE_GERMAN_LUXEMBOURG"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"de_CH", "LOCALE_GERMAN_SWISS"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"el_GR", "LOCALE_GREEK"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"gug_PY", "LOCALE_GUARANI_PARAGUAY"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"gu_IN", "LOCALE_GUJARATI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ha_GH", "LOCALE_HAUSA_GHANA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"he_IL", "LOCALE_HEBREW"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"hil_PH", "LOCALE_HILIGAYNON"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"hi_IN", "LOCALE_HINDI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"hu_HU", "LOCALE_HUNGARIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"is_IS", "LOCALE_ICELANDIC"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"id_ID", "LOCALE_INDONESIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ia", "LOCALE_INTERLINGUA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ga_IE", "LOCALE_GAELIC_IRELAND"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"it_IT", "LOCALE_ITALIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"it_CH", "LOCALE_ITALIAN_SWISS"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ja_JP", "LOCALE_JAPANESE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"kl_GL", "LOCALE_KALAALLISUT"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"kn_IN", "LOCALE_KANNADA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"kk_KZ", "LOCALE_KAZAK"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"km_KH", "LOCALE_KHMER"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"rw_RW", "LOCALE_KINYARWANDA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ky_KG", "LOCALE_KIRGHIZ"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ko_KR", "LOCALE_KOREAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ku_TR", "LOCALE_KURDISH_TURKEY"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"lo_LA", "LOCALE_LAO"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"la_VA", "LOCALE_LATIN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"lv_LV", "LOCALE_LATVIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ln_CD", "LOCALE_LINGALA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"lt_LT", "LOCALE_LITHUANIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"lb_LU", "LOCALE_LUXEMBOURGISH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"mk_MK", "LOCALE_MACEDONIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ms_MY", "LOCALE_MALAY_MALAYSIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ml_IN", "LOCALE_MALAYALAM"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"mt_MT", "LOCALE_MALTESE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"mr_IN", "LOCALE_MARATHI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"mn_MN", "LOCALE_MONGOLIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"nr_ZA", "LOCALE_NDEBELE_SOUTH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ne_NP", "LOCALE_NEPALI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"nso_ZA", "LOCALE_SEPEDI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"nb_NO", "LOCALE_NORWEGIAN_BOKMAL"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"nn_NO", "LOCALE_NORWEGIAN_NYNORSK"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"oc_FR", "LOCALE_OCCITAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"or_IN", "LOCALE_ORIYA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"pl_PL", "LOCALE_POLISH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"pt_BR", "LOCALE_PORTUGUESE_BRAZILIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"pt_PT", "LOCALE_PORTUGUESE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"pa_IN", "LOCALE_PUNJABI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ro_RO", "LOCALE_ROMANIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ru_RU", "LOCALE_RUSSIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sg_CF", "LOCALE_SANGO"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sr_ME", "LOCALE_SERBIAN_CYRILLIC_MONTENEGRO"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sr_YU", "LOCALE_SERBIAN_CYRILLIC"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sr_RS", "LOCALE_SERBIAN_CYRILLIC_SERBIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sh_ME", "LOCALE_SERBIAN_LATIN_MONTENEGRO"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sh_YU", "LOCALE_SERBIAN_LATIN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sh_RS", "LOCALE_SERBIAN_LATIN_SERBIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"shs_CA", "LOCALE_SHUSWAP"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sk_SK", "LOCALE_SLOVAK"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sl_SI", "LOCALE_SLOVENIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"so_SO", "LOCALE_SOMALI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"st_ZA", "LOCALE_SESOTHO"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_AR", "LOCALE_SPANISH_ARGENTINA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_BO", "LOCALE_SPANISH_BOLIVIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_CL", "LOCALE_SPANISH_CHILE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_CO", "LOCALE_SPANISH_COLOMBIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_CR", "LOCALE_SPANISH_COSTARICA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_DO", "LOCALE_SPANISH_DOMINICAN_REPUBLIC"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_EC", "LOCALE_SPANISH_ECUADOR"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_SV", "LOCALE_SPANISH_EL_SALVADOR"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_GT", "LOCALE_SPANISH_GUATEMALA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_HN", "LOCALE_SPANISH_HONDURAS"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_MX", "LOCALE_SPANISH_MEXICAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_NI", "LOCALE_SPANISH_NICARAGUA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_PA", "LOCALE_SPANISH_PANAMA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_PY", "LOCALE_SPANISH_PARAGUAY"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_PE", "LOCALE_SPANISH_PERU"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_PR", "LOCALE_SPANISH_PUERTO_RICO"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_ES", "LOCALE_SPANISH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_UY", "LOCALE_SPANISH_URUGUAY"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"es_VE", "LOCALE_SPANISH_VENEZUELA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sw_TZ", "LOCALE_SWAHILI_TANZANIA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ss_ZA", "LOCALE_SWAZI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sv_FI", "LOCALE_SWEDISH_FINLAND"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"sv_SE", "LOCALE_SWEDISH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"tg_TJ", "LOCALE_TAJIK"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ta_IN", "LOCALE_TAMIL"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"te_IN", "LOCALE_TELUGU"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"th_TH", "LOCALE_THAI"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ti_ER", "LOCALE_TIGRIGNA_ERITREA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"tpi_PG", "LOCALE_TOK_PISIN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ts_ZA", "LOCALE_TSONGA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"tn_ZA", "LOCALE_TSWANA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"tr_TR", "LOCALE_TURKISH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"tk_TM", "LOCALE_TURKMEN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"uk_UA", "LOCALE_UKRAINIAN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"uz_UZ", "LOCALE_UZBEK_LATIN"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"ve_ZA", "LOCALE_VENDA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"vi_VN", "LOCALE_VIETNAMESE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"wa_BE", "LOCALE_WALLOON"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"cy_GB", "LOCALE_WELSH"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"xh_ZA", "LOCALE_XHOSA"}, //$NON-NLS-1$ //$NON-NLS-2$
			{"zu_ZA", "LOCALE_ZULU"} //$NON-NLS-1$ //$NON-NLS-2$
	};
	
	@Override
	public void init(IWorkbench workbench) {
		setDescription(Messages.getString("RegionalSettingsEditor.DialogDescription"));
		setPreferenceStore(getPreferenceStore());
	}

	/**
	 * Loading failures are only logged so the page still opens. Later steps in initControls read
	 * curUILanguage and installedLanguageList, so they rely on GetCurrentSettings having run at
	 * least as far as setting those values.
	 */
	protected Control createContents(Composite parent) {
		
		 try {
				GetCurrentSettings();
			} catch (Exception ex)
			{
				logger.log(Level.WARNING, ex.getMessage());
			}
		
		return initControls(parent);
	}
	
	/**
	 * Reads the UI language from rcpinstall.properties in the configuration area and the format
	 * locale from the preference store, then builds installedLanguageList. That list alternates ID
	 * and display name, so its size is always even and entry i is at 2i and 2i+1.
	 */
	protected void GetCurrentSettings() {
		String configDirPath = Platform.getConfigurationLocation()
				.getURL().getPath();
		String rcpinstallPath = configDirPath + "rcpinstall.properties";//$NON-NLS-1$

		try {
			File rcpinstallFile = new File(rcpinstallPath);
			FileInputStream fis = new FileInputStream(rcpinstallFile);
			Properties prop = new Properties();
			prop.load(fis);
			curUILanguage = prop.getProperty(rcpinstallKeyName);
			fis.close();
		} catch (Exception ex) {
			logger.log(Level.WARNING, ex.getMessage());
		}		
		
		// An empty or missing entry in rcpinstall.properties falls back to whatever PostInstCfg
		// reports for an empty locale.
		if ( curUILanguage == null || curUILanguage.equalsIgnoreCase("")){//$NON-NLS-1$
			curUILanguage = PostInstCfg.GetLocale(""); //$NON-NLS-1$
		}
		
		curLocale = pStore.getString(LocaleSetting);
		// With no saved locale, the JVM's user.language and user.country are used. Example: "de"
		// and "CH" give "de_CH"; with no country set (as under the C locale) "de" stays alone. The
		// result is then passed through PostInstCfg.GetLocale like a stored value.
		if (curLocale == null|| curLocale.equalsIgnoreCase(""))//$NON-NLS-1$
		{
			String userLang = System.getProperty("user.language"); //$NON-NLS-1$
			String userCountry = System.getProperty("user.country", "");  //$NON-NLS-1$
			Locale defaultLocale = new Locale(userLang, userCountry);
			curLocale = defaultLocale.toString();		
		}
		curLocale = PostInstCfg.GetLocale(curLocale);
		
		//init install language list
		installedLanguageList = new ArrayList<String>();
		//first, add en
		installedLanguageList.add("en");
		//then its display name
		installedLanguageList.add(GetDisplayLangName("en_US"));
		
		GetInstalledLanguages();
	}
	
	private Control initControls(Composite parent) {
		
		Composite entryTable = new Composite(parent, SWT.NULL);	
		GridData data = new GridData(GridData.FILL_HORIZONTAL); 
		
		data.grabExcessHorizontalSpace = true;
		entryTable.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		
		entryTable.setLayout(layout);
		
		//for locale
		Label localeLabel = new Label(entryTable, SWT.NONE);
		localeLabel.setText(Messages.getString("RegionalSettingsEditor.Locale"));
		GridData localeLabelData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);		
		localeLabelData.horizontalSpan = 1;
		localeLabel.setLayoutData(localeLabelData);
		
		LocaleCombo = new Combo(entryTable, SWT.READ_ONLY|SWT.DROP_DOWN);	
		GridData localeComboData = new GridData(GridData.HORIZONTAL_ALIGN_FILL); 		
		localeComboData.horizontalSpan = 3;
		LocaleCombo.setLayoutData(localeComboData);
		
		LocaleCombo.setVisibleItemCount(nMaxItemCount);

		// English UI keeps LocaleList in its own (English) order. Any other UI language sorts the
		// display names with an ICU Collator for that language.
		if ( !curUILanguage.equalsIgnoreCase("en_US") && !curUILanguage.equalsIgnoreCase("en")){
			
			Locale curUI;
			// A value such as "pt_BR" is split into language and country. Only the first two parts
			// are used.
			if ( curUILanguage.indexOf("_") > -1 ){
				String[] strs = curUILanguage.split("_");
				curUI = new Locale (strs[0], strs[1]);
			} else {
				curUI = new Locale (curUILanguage);
			}
			
			Collator sortColl = Collator.getInstance(curUI);
			//sorting
			for ( int i=0; i<LocaleList.length; i++){
				String localeDisplayName = Messages.getString(LocaleList[i][1]);
				
				int startIndex = 0;
				// Binary search over the items already in the combo, kept sorted by the collator
				// of the UI language. It narrows [startIndex, endIndex] to at most two adjacent
				// items; an equal name collapses the range to the one matching index.
				int endIndex = LocaleCombo.getItemCount()-1;
				while ( (endIndex-startIndex) > 1 ){

					int midIndex = (startIndex+endIndex)/2;

					String midString = LocaleCombo.getItem(midIndex);
					int compareResult = sortColl.compare(localeDisplayName, midString);
					if ( compareResult < 0 ){

						endIndex = midIndex;
					} else if ( compareResult <= 0 ) {
						startIndex = midIndex;
						endIndex = midIndex;
						break;
					} else {
						startIndex = midIndex;
					}
				}

				// If the new name sorts after every item in the range, it is appended at the end.
				// The first item is empty and endIndex is -1, so the scan loop does not run and
				// the name goes in at index 0. With one item the while loop is skipped and both
				// items in [0,0] are checked directly.
				int insertIndex = LocaleCombo.getItemCount();
				for (int j=startIndex; j<=endIndex; j++){
					String curString = LocaleCombo.getItem(j);
					int compareResult = sortColl.compare(localeDisplayName, curString);
					if (compareResult <= 0){
						insertIndex = j;
						break;
					}
				}

				//add
				LocaleCombo.add(localeDisplayName, insertIndex);
				
				// Inserting at or before the remembered selection pushes that item down one place.
				// Example: the selection is at 5 and a name is inserted at 3, so the selection
				// moves to 6.
				if (nSelectedLocaleIndex > -1 && insertIndex <= nSelectedLocaleIndex){
					nSelectedLocaleIndex++;
				}

				String localeID = LocaleList[i][0];
				LocaleCombo.setData(localeDisplayName, localeID);
					
				if ( curLocale.equalsIgnoreCase(LocaleList[i][0]))	{
					nSelectedLocaleIndex = insertIndex;
				}				
			}	
		} else {
			for ( int i=0; i<LocaleList.length; i++){
				String localeDisplayName = Messages.getString(LocaleList[i][1]);
				
				LocaleCombo.add(localeDisplayName);
				String localeID = LocaleList[i][0];
				LocaleCombo.setData(localeDisplayName, localeID);
				
				if ( curLocale.equalsIgnoreCase(LocaleList[i][0]))	{
					nSelectedLocaleIndex = i;
				}					
			}
		}
		// If curLocale matches no row, the index stays -1 and no item is selected.
		LocaleCombo.select(nSelectedLocaleIndex);
		
		/*
		 * Add UI Language
		 */
		if ( installedLanguageList.size() > 2 && ProductHelper.isSymphonyProduct() ){
			Label UILangLabel = new Label(entryTable, SWT.NONE);
			UILangLabel.setText(Messages.getString("RegionalSettingsEditor.UILang"));
			
	
			UILangCombo = new Combo(entryTable, SWT.READ_ONLY|SWT.DROP_DOWN);	
			GridData UILangComboData = new GridData(GridData.HORIZONTAL_ALIGN_FILL); 		
			UILangComboData.horizontalSpan = 3;
			UILangCombo.setLayoutData(UILangComboData);
			
			UILangCombo.setVisibleItemCount(nMaxItemCount);
	
			for ( int i=0; i<installedLanguageList.size()/2; i++){
				
				String curLangID = installedLanguageList.get(i*2).toString();
				String curLangString = installedLanguageList.get(i*2+1).toString();
				// TextProcessor.process prepares the name for display in bidirectional text
				// environments, for example an Arabic or Hebrew name in a left-to-right UI.
				curLangString = TextProcessor.process(curLangString);
				
				UILangCombo.add(curLangString);
				
				if ( curLangID.equalsIgnoreCase(curUILanguage)){
					nSelectedUILangIndex = i;
				}
			}
			
			// No exact match for a value such as "de_DE": fall back to the first installed ID that
			// is a prefix, such as "de". Because "en" is at index 0, any value that starts with
			// "en" matches it first.
			if ( nSelectedUILangIndex == -1 && curUILanguage.indexOf("_") > -1 ){
				for ( int i=0; i<installedLanguageList.size()/2; i++){
					
					String curLangID = installedLanguageList.get(i*2).toString();
					if ( curUILanguage.startsWith(curLangID)){
						nSelectedUILangIndex = i;
						break;
					}
				}				
			}
			// When nothing matches, English (pair 0) is selected.
			if ( nSelectedUILangIndex == -1 ){
				nSelectedUILangIndex = 0;
			}
			UILangCombo.select(nSelectedUILangIndex);	
		}

		return entryTable;
	}
		
	public boolean performOk() {		
		//save locale and UI language; a restart is needed to apply them
		boolean bChanged = false;
		
		int nCurLocaleIndex = LocaleCombo.getSelectionIndex();
		// The locale is saved only when the selection differs from the one shown at load time.
		// Saving then updates the baseline, so pressing OK again writes nothing.
		if ( nSelectedLocaleIndex != nCurLocaleIndex ){
			
			
			String curString = LocaleCombo.getItem(nCurLocaleIndex);
			String selectedLocale = (String)LocaleCombo.getData(curString);	
			
			pStore.setValue(LocaleSetting, selectedLocale);
			curLocale = selectedLocale;	
			nSelectedLocaleIndex = nCurLocaleIndex;
			bChanged = true;
		}
	
		if ( installedLanguageList.size() > 2 && ProductHelper.isSymphonyProduct()){

			int nCurUILangIndex = UILangCombo.getSelectionIndex();
			if ( nSelectedUILangIndex != nCurUILangIndex ){			

				// The combo index is multiplied by 2 because installedLanguageList stores ID and
				// name alternately.
				String selectedUILang = installedLanguageList.get(nCurUILangIndex*2).toString();
				if (selectedUILang != null)
				{
					String configDirPath = Platform.getConfigurationLocation()
							.getURL().getPath();
					String rcpinstallPath = configDirPath + "rcpinstall.properties";//$NON-NLS-1$
			
					try {
						File rcpinstallFile = new File(rcpinstallPath);
						// The whole properties file is loaded and written back so other keys in
						// rcpinstall.properties are kept. It must be loaded before the output
						// stream is opened, because opening the stream truncates the file.
						FileInputStream fis = new FileInputStream(rcpinstallFile);
						Properties prop = new Properties();
						prop.load(fis);
						fis.close();
						FileOutputStream fos = new FileOutputStream(rcpinstallFile);
						
						// Norwegian Bokmal is written with the "no" code (and "no_no" for the
						// regional form) instead of "nb", which keeps it consistent with the "no"
						// entry used in LanguageList.
						if (selectedUILang.equalsIgnoreCase("nb")) {
							prop.setProperty(rcpinstallKeyName, "no");
						}
						else
							if (selectedUILang.equalsIgnoreCase("nb_no")) {
							prop.setProperty(rcpinstallKeyName, "no_no");
						}
						else {
							prop.setProperty(rcpinstallKeyName, selectedUILang);
						}
			

						prop.store(fos, "");
						fos.close();
						
						//remember the saved UI language
						curUILanguage = selectedUILang;
						nSelectedUILangIndex = nCurUILangIndex;

						bChanged = true;
					
					} catch (Exception ex){ 		 
						logger.logp(Level.WARNING, CLAZZ, "performOk()", " unable to write UI language into rcpinstall.properties", ex); //$NON-NLS-1$ //$NON-NLS-2$
						logger.log(Level.WARNING, ex.getMessage());
						// The user is told that the language choice was not kept.
						MessageDialog.openError(getShell(), Messages.getString("MessageBox.Title"), ex.getLocalizedMessage()); //$NON-NLS-1$
					}
				}
			}
		}
		
		// Both settings are only written to storage here, so the user is told to restart when
		// either of them changed.
		if (bChanged){
			MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.getString("MessageBox.Title") , Messages.getString("RegionalSettingsEditor.Restart") );		
		}
		return super.performOk();
	}

	/**
	 * This also caches the store in pStore. init calls it, and GetCurrentSettings and performOk
	 * use pStore afterward, so init must run before those methods.
	 */
	public IPreferenceStore getPreferenceStore() {
		pStore = FileTypePlugin.getDefault().getPreferenceStore();
		return pStore;
	}
	
	/**
	 * Parses rcp/deploy/install.xml under the rcp.home directory. For the Editors.NL / nl1 / nl2 /
	 * nl3 install features, it takes each required feature that is not marked "uninstall" and
	 * whose ID starts with "com.ibm.symphony.res.". It then reads the language segment and adds
	 * its ID and native name. A missing node or rcp.home value throws, and the exception is caught
	 * and logged, which leaves only English in the list.
	 */
	public void GetInstalledLanguages(){
		
		String installPath = System.getProperty("rcp.home");//$NON-NLS-1$
		IPath iPath = new Path(installPath).append("/rcp/deploy/install.xml");//$NON-NLS-1$
		FileReader reader = null;
		try{
			reader = new FileReader(iPath.toOSString());
			IMemento memento = XMLMemento.createReadRoot(reader); 
			IMemento[] installfeatureNodes = memento.getChild("domain-object").getChild("object-data").getChild("install").getChildren("installfeature");//$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$


			for (int i=0; i<installfeatureNodes.length; i++){
				
				String nodeID = installfeatureNodes[i].getString("id"); //$NON-NLS-1$
				
				if ( nodeID.equalsIgnoreCase("Editors.NL") || nodeID.equalsIgnoreCase("Editors.nl1")||nodeID.equalsIgnoreCase("Editors.nl2")|| nodeID.equalsIgnoreCase("Editors.nl3") ){
				
					IMemento[] features = installfeatureNodes[i].getChild("requirements").getChildren("feature");//$NON-NLS-1$ $NON-NLS-2$
					for(int k=0; k< features.length; k++){
						String featureID = features[k].getString("id");//$NON-NLS-1$
						
						String featureAction = features[k].getString("action");//$NON-NLS-1$
						boolean bUnInstall = false;
						if (featureAction != null && featureAction.equalsIgnoreCase("uninstall"))
						{
							bUnInstall = true;                                             
						}							
						
						//get language by checking featureID
						if ( featureID.startsWith("com.ibm.symphony.res.") && !bUnInstall){//$NON-NLS-1$
							
							int index = featureID.indexOf(".res.");//$NON-NLS-1$
							// 5 is the length of ".res.". Example:
							// "com.ibm.symphony.res.de.feature" gives "de". With no dot after the
							// language segment, end is -1 and substring throws, which ends the
							// whole scan.
							int start = index+5;
							int end = featureID.indexOf(".", start);//$NON-NLS-1$
							String lang = featureID.substring(start, end);
							
							if (lang.equalsIgnoreCase("nl1") || lang.equalsIgnoreCase("nl2") || lang.equalsIgnoreCase("nl3")){
								//get all languages of the group
								int nlStartIndex = 1;
								int nlEndIndex = 1;
								
								if ( lang.equalsIgnoreCase("nl1") ){
									nlStartIndex = 1;
									nlEndIndex = 10;
								} else if (lang.equalsIgnoreCase("nl2") ){
									nlStartIndex = 11;
									nlEndIndex = 24;
								} else if ( lang.equalsIgnoreCase("nl3") ){
									nlStartIndex = 25;
									nlEndIndex = 28;
								}
								
								// Group ranges index into LanguageList by position: nl1 covers
								// entries 1..10 (ca_ES to zh_TW), nl2 covers 11..24 (ar_EG to
								// tr_TR), nl3 covers 25..28 (sk_SK to kk_KZ). Reordering or
								// inserting rows in LanguageList shifts these groups silently.
								for (int j=nlStartIndex; j<=nlEndIndex; j++) {	
									String storeLanguage = LanguageList[j][1];
									
									// "zh" is stored as "zh_CN" so that it can be told apart from
									// "zh_TW" and compared with a full locale value read from
									// rcpinstall.properties.
									if ( storeLanguage.equalsIgnoreCase("zh")){
										storeLanguage = "zh_CN";
									}
									// indexOf skips languages that were already added, for example
									// when both a group feature and a single feature list the same
									// language.
									if ( installedLanguageList.indexOf(storeLanguage) == -1 ){
										
										//store language ID
										installedLanguageList.add(storeLanguage);
										
										String localLangName = GetDisplayLangName(LanguageList[j][0]);
										//store local language name
										installedLanguageList.add(localLangName);
									}
								}
							} else {						
								//search language table
								for (int j=1; j<LanguageList.length; j++){
									if ( lang.equalsIgnoreCase(LanguageList[j][1])){ 
										
										String storeLanguage = LanguageList[j][1];	
										if ( storeLanguage.equalsIgnoreCase("zh")){
											storeLanguage = "zh_CN";
										}

										if ( installedLanguageList.indexOf(storeLanguage) == -1 ){
											//store language ID
											installedLanguageList.add(storeLanguage);
											
											String localLangName = GetDisplayLangName(LanguageList[j][0]);		
											
											//store local language name
											installedLanguageList.add(localLangName);
											// The break is inside the "not yet added" branch, so a
											// duplicate keeps scanning LanguageList. This is
											// harmless, because each code appears only once in the
											// table.
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex)
		{
			logger.log(Level.WARNING, ex.getMessage());
			logger.warning("Exception when getting installed NLV languages from install.xml"); //$NON-NLS-1$
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns the language name written in that language itself.
	 */
	public String GetDisplayLangName(String localeID){
		
		String displayLangName = "";
		
		ULocale ul = new ULocale(localeID);
		
		// Both Chinese variants have the language "Chinese", so they are named by script
		// (Simplified or Traditional) instead.
		if ( localeID.equalsIgnoreCase("zh_CN") || localeID.equalsIgnoreCase("zh_TW")){
			//Chinese variants are named by their script
			if ( localeID.equalsIgnoreCase("zh_CN") ){
			
				ULocale ulZHS = ULocale.SIMPLIFIED_CHINESE;
				displayLangName = ulZHS.getDisplayScript(ulZHS);
				
			} else {
				ULocale ulZHT = ULocale.TRADITIONAL_CHINESE;
				displayLangName = ulZHT.getDisplayScript(ulZHT);
			}

		} else if ( localeID.equalsIgnoreCase("pt_PT") || localeID.equalsIgnoreCase("pt_BR")){
			displayLangName = ul.getDisplayName(ul);
		} else {
			// The "no" locale is used to name Bokmal, to match the "no" code written to
			// rcpinstall.properties.
			if ( localeID.equalsIgnoreCase("nb_NO")) {
				ULocale ulNo = new ULocale("no_NO");
				displayLangName = ulNo.getDisplayLanguage(ulNo);
			}else {
				displayLangName = ul.getDisplayLanguage(ul);
			}
		}
		return displayLangName;
	}
}
