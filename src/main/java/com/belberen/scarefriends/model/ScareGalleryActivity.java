/*
 * Shows the saved scare pictures in a swipeable pager backed by ScareImagePagerAdapter, with back,
 * rotate and delete buttons. currentPosition follows the selected page through the page-change
 * listener and is the index given to the adapter's rotate and delete calls. With no pictures,
 * rotate and delete are disabled and a toast reports the empty gallery. Deletion asks for
 * confirmation, rebuilds the pager and clamps the position to the remaining pictures.
 */
package com.belberen.scarefriends.model;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.adapter.ScareImagePagerAdapter;

public class ScareGalleryActivity extends AppCompatActivity
{
	private ScareImagePagerAdapter adapter;
	private ImageButton backButton;
	private ImageButton rotateLeftButton;
	private ImageButton rotateRightButton;
	private ImageButton deleteButton;

	/**
	 * Index of the shown page; starts at 0 and changes only on page selection or after a delete.
	 */
	private Integer currentPosition;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_scare_gallery );

		final ViewPager viewPager = findViewById( R.id.vpGallery );
		backButton = findViewById( R.id.btnBack );
		rotateLeftButton = findViewById( R.id.btnRotateLeft );
		rotateRightButton = findViewById( R.id.btnRotateRight );
		deleteButton = findViewById( R.id.btnDelete );

		// Set adapter and show view pager
		adapter = new ScareImagePagerAdapter( this );
		viewPager.setAdapter( adapter );
		currentPosition = 0;

		// With nothing to show there is no valid index, so the actions that use currentPosition
		// are disabled.
		if( adapter.getCount() <= 0 )
		{
			rotateLeftButton.setEnabled( false );
			rotateRightButton.setEnabled( false );
			deleteButton.setEnabled( false );
			Toast.makeText( this, getString( R.string.message_empty_gallery ), Toast.LENGTH_SHORT ).show();
		}
		else
		{
			Toast.makeText( this, getString( R.string.message_scroll_gallery ), Toast.LENGTH_SHORT ).show();
		}

		// Set listeners
		viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected( int position )
			{
				// Only selection matters here; the scroll callbacks are left empty.
				currentPosition = position;
			}

			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{

			}

			@Override
			public void onPageScrollStateChanged( int state )
			{

			}
		} );

		backButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				finish();
			}
		} );

		rotateLeftButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Negative degrees rotate left; the right button passes +90.
				adapter.rotatePicture( currentPosition, -90 );
			}
		} );

		rotateRightButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				adapter.rotatePicture( currentPosition, 90 );
			}
		} );

		deleteButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Deletion runs only from the dialog's positive button.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( ScareGalleryActivity.this );
				alertDialogBuilder.setMessage( getString( R.string.message_delete_image ) );
				alertDialogBuilder.setPositiveButton( getString( R.string.text_btnYes ), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// Setting the adapter again makes the pager rebuild its pages after the
						// removal.
						adapter.deletePicture( currentPosition );
						viewPager.setAdapter( adapter );

						// Clamp example: with 3 pictures on index 2, a delete leaves 2; since 2 -
						// 1 = 1 < 2, currentPosition becomes 1.
						if( adapter.getCount() <= 0 )
						{
							currentPosition = 0;
							rotateLeftButton.setEnabled( false );
							rotateRightButton.setEnabled( false );
							deleteButton.setEnabled( false );
							Toast.makeText( ScareGalleryActivity.this, getString( R.string.message_empty_gallery ), Toast.LENGTH_SHORT ).show();
						}
						else if( adapter.getCount() - 1 < currentPosition )
						{
							currentPosition = adapter.getCount() - 1;
						}
						// setAdapter restarts the pager at its first page, so the clamped index is
						// selected again here.
						viewPager.setCurrentItem( currentPosition );
						dialog.dismiss();
					}
				} );
				alertDialogBuilder.setNegativeButton( getString( R.string.text_btnCancel ), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
					}
				} );
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		} );
	}
}
