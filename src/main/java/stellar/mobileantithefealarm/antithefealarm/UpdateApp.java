/*
 * Shows one screen whose update_app text, when tapped, opens the store details page for this app
 * in whatever app handles the view intent, then closes this activity.
 */
package stellar.mobileantithefealarm.antithefealarm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateApp extends AppCompatActivity {

    TextView update_app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_update_app);

        update_app = findViewById(R.id.update_app);
        update_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id parameter comes from getPackageName, so the link follows the installed
                // package.
                String url = "https://play.google.com/store/apps/details?id="+getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                finish();

            }
        });

    }
}
