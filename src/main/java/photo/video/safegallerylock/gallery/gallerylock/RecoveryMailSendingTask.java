/*
 * Sends a password reminder in the background. It posts the email, passcode, a fixed greeting name
 * and the app name as form fields to mailerUrl, then reports the outcome. AsyncTask fixes the
 * order: onPreExecute shows a non-cancelable progress dialog on the UI thread, and doInBackground
 * performs the POST. onPostExecute then shows an info dialog or a failure toast and dismisses the
 * progress dialog. Success is recognised only when the whole response body equals "Message has
 * been sent", ignoring case.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.ConfigurationManager;
import photo.video.safegallerylock.gallery.commonutils.Utils;

public class RecoveryMailSendingTask extends AsyncTask<Void, String, String>
{
	/**
	 * Public and static, so every task instance posts to the same endpoint.
	 */
	public static String mailerUrl = "https://www.mailer.example/verify/forgetpassword.php";
	private ProgressDialog progressDialog;
	private Activity activity;
	private String email,password;
	ProgressView progressWheel;
	public int currentColor;
	public ConfigurationManager configurationManager;

	public RecoveryMailSendingTask(Activity activity, String email,String password)
	{
		this.activity = activity;
		this.email = email;
		this.password = password;

	}

	@Override
	protected String doInBackground(Void... params)
	{
		// Runs off the UI thread; the app name is read from string resources and sent as the
		// appname field.
		return httpPostLogin(email,password,activity.getString(R.string.app_name));
	}

	public String httpPostLogin(String email, String passcode, String appName) 
	{
		// instantiate the HTTP POST

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(mailerUrl);

		// Stays empty if anything in the try block throws, which onPostExecute treats as a failed
		// send.
		String responseText = "";

		try 
		{
			// create one or more Name-Value pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The initial capacity of two is only a sizing hint; the list grows to hold all four
			// fields.
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("passcode", passcode));
			nameValuePairs.add(new BasicNameValuePair("name", "Dear"));
			nameValuePairs.add(new BasicNameValuePair("appname",appName));


			// links the Name-Value to the Post object
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


			// execute the request
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// read the response from the server
			HttpEntity httpEntity = httpResponse.getEntity();
			responseText = EntityUtils.toString(httpEntity);

		}
		catch (Exception exception) 
		{
			exception.printStackTrace();
		} 
		// Runs after both the success and the exception path, releasing the client's connections.
		httpClient.getConnectionManager().shutdown();

		return responseText;
	}

	@Override
	protected void onPostExecute(final String result)
	{
		super.onPostExecute(result);

		// The comparison covers the whole body, so any extra text or whitespace in the response
		// counts as failure.
		if(result.equalsIgnoreCase("Message has been sent"))
		{

			showMessage(activity.getString(R.string.password_sent_to_your_mailid));
		}
		else 
		{
			Toast.makeText(activity, activity.getString(R.string.sending_failed), Toast.LENGTH_SHORT).show();
		}

		// Dismissal comes last in both branches; progressDialog was set in onPreExecute, which
		// AsyncTask runs before this method.
		progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity, R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before setContentView, and the custom layout's message view and
		// progress wheel are then looked up through the dialog.
		progressDialog.show();
		progressDialog.setContentView(R.layout.progress_dialog);
		TextView tvMessage=(TextView)progressDialog.findViewById(R.id.tvPdMessage);
		progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
		progressWheel.start();
		tvMessage.setText(activity.getString(R.string.sending));

		// Not cancelable, so the user cannot dismiss it; onPostExecute closes it once the request
		// ends.
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
	}

	public void showMessage(String msg){
		final AlertDialog alertDialog;

		alertDialog = new AlertDialog.Builder(activity, Utils.getDailogTheme(activity)).create();
		// Builds and shows an info dialog, themed by Utils.getDailogTheme, with the given message
		// and an OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, Utils.getDailogTheme(activity));
		builder.setTitle(activity.getString(R.string.info));
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		builder.create().show();


	}
}
