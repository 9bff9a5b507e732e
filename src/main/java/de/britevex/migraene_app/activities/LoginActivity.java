package de.britevex.migraene_app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.Person;
import de.britevex.migraene_app.utilities.Utils;

import java.io.InputStream;

/**
 * The user's profile: name and photo of the current Person. The done button saves them; back
 * leaves them unchanged.
 */
public class LoginActivity extends ParentActivity {

    private static final String TAG = "LoginActivity";
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Longest side of the stored photo in pixels; the drawer header shows it small.
     */
    private static final int IMAGE_SIZE = 400;

    private EditText mNameText;
    private ImageView mImageView;
    /**
     * The newly picked photo, null while the stored one stays.
     */
    private Bitmap mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);
        showDoneButton();

        mNameText = findViewById(R.id.login_name);
        mImageView = findViewById(R.id.login_image);

        Person person = Person.getCurrentPerson();
        if (person != null) {
            if (person.hasName())
                mNameText.setText(person.realmGet$name());
            if (person.hasImage())
                mImageView.setImageBitmap(person.getImage());
        }

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.login_image_pick)), PICK_IMAGE_REQUEST);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            savePerson();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void savePerson() {
        DatabaseManager.start();
        Person person = Person.getCurrentPerson();
        if (person == null)
            person = DatabaseManager.createPerson();
        person.realmSet$name(mNameText.getText().toString().trim());
        if (mImage != null)
            person.setImage(mImage);
        DatabaseManager.finish();

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;

        try {
            InputStream stream = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            float scale = Math.min(1f, (float) IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            mImage = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            mImageView.setImageBitmap(mImage);
        } catch (Exception e) {
            Log.e(Utils.TAG, "[LoginActivity] image: " + e);
            Toast.makeText(this, getString(R.string.login_image_error), Toast.LENGTH_LONG).show();
        }
    }
}
