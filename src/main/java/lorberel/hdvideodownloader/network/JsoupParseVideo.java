/*
 * Background task that fetches a page with Jsoup and reads its first formats table. Each row whose
 * first cell contains "p" becomes a URLVideo that pairs the link in the row's last cell with that
 * first-cell text. If any rows were kept, it derives a title from the last link into the static
 * tittle field and hands the list to MainActivity.dailymotionvideodetails on the UI thread.
 * setOnParseHTMLResultListener must be called before execute, because doInBackground uses
 * activity. Any exception is printed and the task returns null.
 */
package lorberel.hdvideodownloader.network;

import android.os.AsyncTask;
import android.util.Log;

import lorberel.hdvideodownloader.listener.OnParseHTMLResultListener;
import lorberel.hdvideodownloader.model.URLVideo;
import lorberel.hdvideodownloader.ui.MainActivity;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupParseVideo extends AsyncTask<String, Void, ArrayList<URLVideo>> {
    private OnParseHTMLResultListener onParseHTMLResultListener;

    String attr;
    public static String tittle = "dailymotion";
    MainActivity activity;

    public void setOnParseHTMLResultListener(OnParseHTMLResultListener onParseHTMLResultListener, MainActivity activity) {
        this.activity = activity;
        this.onParseHTMLResultListener = onParseHTMLResultListener;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public ArrayList<URLVideo> doInBackground(String... strings) {
        ArrayList<URLVideo> urlVideos = new ArrayList<>();
        try {
            String url = strings[0];
            Document doc = Jsoup.connect(url).get();

            // Uses only the first matching table and its first tbody; if either is absent, first()
            // returns null and the resulting exception is caught below.
            Elements elements = doc.select("table.formats-table").first().select("tbody").first()
                    .getElementsByTag("tr");

            for (int i = 0; i < elements.size(); i++) {

                Element element = elements.get(i).getElementsByTag("tr").first();

                attr = element.select("td").last().getElementsByTag("a").first().attr("href");
                Log.d("linkVideo", attr);


                String videoHeight = element.select("td").first().text();

                // Drops the last character of the height text, so "720p" gives
                // "td#format-id-size-720"; an empty cell makes substring throw, which ends the
                // whole parse.
                String idsize = "td#format-id-size-" + videoHeight.substring(0, videoHeight.length() - 1);
                Log.d("idsize", idsize);

                // Searches the whole document, not only this row; the size is used only in the log
                // text.
                String sizevideo = doc.select(idsize).text();
                Log.d("sizeVideo", sizevideo);


                String text = videoHeight + " - " + sizevideo + " - " + attr;
                Log.e("text", text);
                // Rows without "p" are skipped, but they have still overwritten attr above.
                if (videoHeight.contains("p")) {
                    Log.e("text1", text);
                    urlVideos.add(new URLVideo(attr, videoHeight));
                }

            }
            // attr belongs to the last row read, even if that row was skipped; with fewer than six
            // '='-separated parts, the split below throws and null is returned without the
            // activity call.
            if (urlVideos.size() != 0) {
                // The title is taken from the query string of the last download link
                String title = (attr.split("=")[5]).replaceAll("[%0-9]", "");

                Log.d("item1", title.replace("+", " "));
                // Because digits were already stripped, "My+Clip.mp4" arrives as "My+Clip.mp" and
                // ends up as "My Clip".
                tittle = title.replace("+", " ").replace(".mp", "");
                // Posted to the UI thread because doInBackground runs off it; the activity
                // receives the same list object that is returned.
                activity.runOnUiThread(() -> activity.dailymotionvideodetails(urlVideos));
            }

            return urlVideos;
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Reached only after an exception, so callers get null rather than an empty list.
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<URLVideo> urlVideos) {
        super.onPostExecute(urlVideos);


    }
}
