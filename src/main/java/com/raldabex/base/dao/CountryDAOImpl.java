/*
 * Keeps an in-memory list of countries and their states, filled by parsing an XML country file
 * with the injected pull parser, and tells observers each time the list is replaced.
 * prefetchCountries first parses the copy stored under the application's data path on the calling
 * thread. It then starts a background thread that downloads the list from the server, writes it
 * over that file, parses it back and swaps it in if a list came back. getCountries runs that
 * refresh when the default language differs from the one recorded at the last parse, then returns
 * the top-level entries sorted with a locale collator. The lookups, the list swap and the parse
 * all synchronize on this instance.
 */
package com.raldabex.base.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.helper.HttpRequestHelper;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.Country;
import com.raldabex.base.observer.ObserverNotification;
import com.raldabex.base.utils.CountryUtils;
import com.raldabex.base.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Data access object based on XML.
 * Uses countries.xml file on the device.
 */
public class CountryDAOImpl extends Observable implements CountryDAO {
    private static final String TAG = CountryDAOImpl.class.getSimpleName();
    /**
     * Child element of a country that gives its name for one language; only the one whose locale
     * attribute equals the current language code is used.
     */
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_L10N = "l10n";
    private static final String ATTR_ID = "id";
    private static final String ATTR_PARENT = "idParent";
    private static final String ATTR_LOCALE = "locale";
    private static final String ATTR_NAME = "name";
    /**
     * Only ever replaced as a whole by setCountries, never changed in place; entries with parent
     * id 0 are countries, and any other parent id names the country a state belongs to.
     */
    private List<Country> countryList = new ArrayList<Country>();
    /**
     * Null until the first parse, so the first getCountries call always runs prefetchCountries.
     */
    private String loadedLocale;    // used to detect locale change
    /**
     * One parser is shared by every parse, from both the caller's thread and the download thread,
     * which is why parseCountryList is synchronized.
     */
    private XmlPullParser parser;

    public CountryDAOImpl(XmlPullParser parser) {
        this.parser = parser;
    }

    /**
     * Called from the caller's thread when the stored file is parsed and from the download thread
     * when the server answers, so observers may be notified on either thread.
     */
    private synchronized void setCountries(List<Country> countries) {
        this.countryList = countries;
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(new ObserverNotification(ObserverNotification.ObservableAction.CountryListChanged));
    }

    @Override
    public synchronized List<Country> getCountriesWithoutStates() {
        List<Country> result = new ArrayList<Country>();
        for (Country country : countryList) {
            if (country.getParentId() == 0) {
                result.add(country);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Country> getCountryStates(long parentId) {
        List<Country> result = new ArrayList<Country>();
        for (Country country : countryList) {
            if (country.getParentId() == parentId) {
                result.add(country);
            }
        }
        return result;
    }

    @Override
    public synchronized Country findCountryById(long id) {
        for (Country country : countryList) {
            if (country.getId() == id) {
                return country;
            }
        }
        return null;
    }

    /**
     * Only the language code is compared, so a switch from en_US to en_GB does not count as a
     * change and triggers no refresh.
     */
    private String getUserLocale() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }


    @Override
    public List<Country> getCountries(Context context) {
        // Check if user locale same as one
        // that was loaded from file. If user just changes
        // his language we need to parse file again to check
        // display names for his locale. In this case DAO refresh countries.
        if (!getUserLocale().equals(loadedLocale)) {
            // The stored file is parsed before this call returns, so the names below are already
            // in the new language; the server copy arrives later through an observer notification.
            prefetchCountries(context);
        }
        List<Country> result = getCountriesWithoutStates();
        /* Special comparators - one for japanese
         * due to we need to put its first */
        final Collator itemCollator = Collator.getInstance(Locale
                .getDefault());
        // At SECONDARY strength accents change the order but case alone does not, so "chad" and
        // "Chad" compare equal.
        itemCollator.setStrength(Collator.SECONDARY);

        // Locale.JAPANESE is language ja with no country and Locale.JAPAN is ja_JP; any other
        // Japanese locale gets the plain comparator.
        boolean japanStyle = Locale.getDefault().equals(Locale.JAPANESE) || Locale.getDefault().equals(Locale.JAPAN);
        Comparator<Country> comparator = !japanStyle ?
                new Comparator<Country>() {
                    @Override
                    public int compare(Country object1, Country object2) {
                        return itemCollator.compare(object1.getName(), object2.getName());
                    }
                } :
                // when get in Japanese place Japan 1st in list
                new Comparator<Country>() {
                    @Override
                    public int compare(Country object1, Country object2) {
                        // A Japan entry always sorts first: Japan against Australia gives -1
                        // whatever the collator says, and when both or neither are Japan the
                        // collator result stands.
                        int result = itemCollator.compare(object1.getName(), object2.getName());
                        boolean japan1 = CountryUtils.isJapan(object1);
                        boolean japan2 = CountryUtils.isJapan(object2);
                        if (japan1 && !japan2)
                            result = -1;
                        else if (japan2 && !japan1)
                            result = 1;
                        return result;
                    }
                };

        // Sorts the fresh copy from getCountriesWithoutStates, so the shared list keeps its file
        // order.
        Collections.sort(result, comparator);
        return result;
    }

    @Override
    public void prefetchCountries(Context context) {
        String dataPath = ((RaldabexApplication) context.getApplicationContext()).getDataStoragePath();
        File f = new File(dataPath + "countries.xml");

        // firstly, parse the latest country list (on the device)
        if (f.exists()) {
            try {
                InputStream in = null;

                File file = new File(dataPath, "countries.xml");
                in = new FileInputStream(file);

                // parseCountryList returns whatever it collected before an error, so a damaged
                // file replaces the list with a partial or empty one.
                setCountries(parseCountryList(in));

                in.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "country list to store on the device cannot be find", e);
            } catch (IOException e) {
                Log.e(TAG, "country list to store on the device error", e);
            }
        } else {
            Log.w(TAG, "country list to store on the device cannot be find");
        }

        // Each call starts a new thread, so repeated calls can run several downloads at once;
        // whichever finishes last sets the list.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpRequestHelper<List<Country>> helper = new HttpRequestHelper<List<Country>>(createCountryListResponseHandler(context));

                String url = null;
                SharedPreferences preferences = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
                // Falls back to "0" when the preference has never been written.
                String userId = preferences.getString("app_lite_version_id", "0");
                String imei = Loger.imei(context);
                try {
                    // The imei is encoded with the platform default charset and the user id as
                    // UTF-8; if encoding throws, url stays null and is passed on as it is.
                    url = String.format(
                            "https://data.example/getdata/dataupdate/?update=countrylist&imei=%1$s&user_id=%2$s" +
                            ((RaldabexApplication) context.getApplicationContext()).getUrlStorePostfix(),
                            URLEncoder.encode(imei),
                            URLEncoder.encode(userId, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "error while creating url for country list update.", e);
                }

                Log.d(TAG, "start update countries from server");

                List<Country> result = helper.performGetRequest(url, null);
                // Null covers a status other than 200, no body, or any exception in the handler,
                // so in each of these cases the list parsed from the stored file stays in place.
                if (result != null) {
                    setCountries(result);
                }
                Log.d(TAG, "finish update countries from server");
            }
        }).start();
    }

    /**
     * A response other than 200, or one with no body, yields null. On 200 the body overwrites
     * countries.xml and is then parsed back from that file. Any exception yields null.
     */
    private ResponseHandler<List<Country>> createCountryListResponseHandler(final Context context) {
        return new ResponseHandler<List<Country>>() {

            @Override
            public List<Country> handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                HttpEntity entity = response.getEntity();
                final int statusCode = response.getStatusLine().getStatusCode();
                List<Country> result = new ArrayList<Country>();

                try {
                    InputStream in = null;
                    OutputStream out = null;


                    String dataPath = ((RaldabexApplication) context.getApplicationContext()).getDataStoragePath();
                    File file;

                    if (statusCode == HttpStatus.SC_OK && entity != null) {
                        // The whole body is read into memory before the file is opened, so a
                        // failed read leaves the stored countries.xml untouched.
                        byte[] data = EntityUtils.toByteArray(entity);
                        in = new ByteArrayInputStream(data);

                        File tempFile = new File(dataPath, "countries.xml");
                        // Opening the stream truncates the existing countries.xml, which the copy
                        // then overwrites.
                        out = new FileOutputStream(tempFile);

                        FileUtils.copyFiles(in, out);

                        file = new File(dataPath, "countries.xml");
                        if (file.exists()) {
                            InputStream fis = new FileInputStream(file);
                            // Parsing back from the written file gives the in-memory list exactly
                            // what the next prefetch will read from disk.
                            result = parseCountryList(fis);
                            fis.close();
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // The exception is logged and null is returned, so the caller keeps the
                    // current list.
                    Log.w(TAG, "error creating countries list", e);
                    return null;
                }
                return result;
            }
        };

    }

    /**
     * Never returns null: a null stream gives an empty list, and on a number, null-pointer, I/O or
     * XML error it logs and returns the countries completed before the error.
     */
    private synchronized List<Country> parseCountryList(InputStream in) {
        List<Country> result = new ArrayList<Country>();
        // no stream, nothing to parse
        if (in == null)
            return result;
        try {
            parser.setInput(in, "UTF-8");
            try {
                Country current = null;
                // get current locale to parse
                loadedLocale = Locale.getDefault().getLanguage().toLowerCase();
                Log.i(TAG, "Parsing countries. User locale: " + loadedLocale);

                do {
                    // next() is called before the event is read, so the START_DOCUMENT event is
                    // skipped, and the loop stops after the END_DOCUMENT event.
                    parser.next();
                    String currentTag = parser.getName();

                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if (currentTag.equals(TAG_COUNTRY)) {
                            current = new Country();
                        } else if (currentTag.equals(TAG_L10N) &&
                                loadedLocale.equals(parser.getAttributeValue(null, ATTR_LOCALE))) {
                            // An l10n element comes after its country's start tag, so its name
                            // replaces the name attribute: for a country with name Germany and a
                            // child l10n with locale de and name Deutschland, language de yields
                            // Deutschland.
                            current.setName(parser.getAttributeValue(null, ATTR_NAME));
                        }
                    } else if (parser.getEventType() == XmlPullParser.END_TAG &&
                            currentTag.equals(TAG_COUNTRY)) {
                        result.add(current);
                        if (CountryUtils.isJapan(current)) {
                            CountryUtils.mapOrder(current);
                        }
                        current = null;
                    }
                    // attributes are read only from the country start tag
                    if (current != null && parser.getEventType() == XmlPullParser.START_TAG
                            && currentTag.equals(TAG_COUNTRY)) {
                        for (int i = 0,count = parser.getAttributeCount(); i < count; i++) {
                            String name = parser.getAttributeName(i);
                            String val = parser.getAttributeValue(i);

                            if (name.equals(ATTR_ID)) {
                                // A non-numeric id throws NumberFormatException, which ends the
                                // whole parse and keeps only the countries finished before it.
                                current.setId(Long.parseLong(val));
                            } else if (name.equals(ATTR_NAME)) {
                                current.setName(val);
                            } else if (name.equals(ATTR_PARENT)) {
                                current.setParentId(Long.parseLong(val));
                            }
                        }
                    }
                } while (parser.getEventType() != XmlPullParser.END_DOCUMENT);
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "error converting string to number while parsing country list", nfe);
            } catch (NullPointerException npe) {
                Log.e(TAG, "NullPointerException occured during country parsing", npe);
            } catch (IOException ioe) {
                Log.e(TAG, "ioexception occured during country parsing", ioe);
            }
        } catch (XmlPullParserException ex) {
            Log.e(TAG, "xml parsing error while parsing country list", ex);
        }
        return result;
    }
}
