package com.cyredor.sketchcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;

/**
 * Clase que gestiona la galería de imágenes.
 */
public class GalleryActivity extends Activity {

	private File[] files;
	private String[] paths;
	private String[] names;
    GridView grid;
    GridImageAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.gridview_main);

        //check to see if you have sdcard available
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          // The folder is Pictures/Sketch_Camera in public external storage. mkdirs creates any
          // missing parent folders and does nothing if the folder already exists.
          folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+"Sketch_Camera");
          //create the folder path on the sdcard
             folder.mkdirs ();
        } else { //if sdcard is not available
           Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }

        //read the file contents of the folder
        if (folder != null && folder.isDirectory()) { //if you find the folder on your sdcard
           // paths and names are parallel to files, index for index. Their order is whatever
           // listFiles returns, which is not sorted.
           files = folder.listFiles(); //read the contents of your folder into the 'files' variable
           if (files == null) files = new File[0];
           paths = new String[files.length]; //define arrays for the paths and names
           names = new String[files.length];
           for (int i =0; i< files.length; i++) { //loop through for all files in the path
                    paths[i] = files[i].getAbsolutePath(); //set each file path to a string array
                    names[i] = files[i].getName();
           }
        }

       //make a reference to the gridview from the xml
       grid = findViewById(R.id.gridView);
       //create a new image adapter object, pass in the paths variable. this variable is of type String[]
       adapter=new GridImageAdapter(this,paths,names);

       //assign the new gridadapter to the gridview.
       grid.setAdapter(adapter);
       //set the onClick listener to the grid and implement the AdapterView.onItemClickListener()
       
       grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
              //start a new intent object to view the images clicked
              Intent i = new Intent();
              i.setAction(Intent.ACTION_VIEW);
              Log.i("MainActivity","file-> file://" + paths[position]);
              i.setDataAndType(Uri.parse("file://" + paths[position] ), "image/*");
              startActivity(i);
          }
       });

    }
    /**
     * This is assigned only when external storage reports MEDIA_MOUNTED.
     */
    File folder;
    

}
