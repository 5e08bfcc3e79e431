package com.dravatro.fakegpsfree;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravatro.fakegpsfree.favorites.FavoriteItem;
import com.dravatro.fakegpsfree.favorites.FavoritesDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favourites of one data type. A tapped item comes back as "data_item_info" with
 * RESULT_OK.
 */
public class SaveActivity extends BaseActivity {
    private FavoritesDao database;
    private ArrayList<FavoriteItem> items;
    private LocationAdapter adapter;
    private int dataType;

    @Override
    public void onBackPressed() {
        // In selection mode, back leaves selection mode before it closes the screen.
        if (adapter.isSelectionMode()) {
            adapter.clearSelection();
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            // With no "data_type" extra, type 0 is loaded.
            dataType = getIntent().getIntExtra("data_type", 0);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();
        adapter = new LocationAdapter(this, items, new LocationAdapter.OnLocationClickListener() {
            @Override
            public void onLocationClick(FavoriteItem item) {
                Intent intent = new Intent();
                intent.putExtra("data_item_info", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        database = FavoritesDao.getInstance();
        // Loaded off the main thread, and a null result is shown as an empty list.
        new AsyncTask<Void, Void, ArrayList<FavoriteItem>>() {
            @Override
            protected ArrayList<FavoriteItem> doInBackground(Void... voids) {
                return database.getItemsByType(SaveActivity.this, dataType);
            }

            @Override
            protected void onPostExecute(ArrayList<FavoriteItem> items) {
                super.onPostExecute(items);
                if (items == null) {
                    items = new ArrayList<>();
                }
                adapter.setLocations(items);
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.itemDelete: {
                final List<FavoriteItem> selected = adapter.getSelectedLocations();
                if (selected == null || selected.isEmpty()) {
                    Toast.makeText(this, getString(R.string.notice_select_delete_item), Toast.LENGTH_LONG).show();
                    return true;
                }
                DialogManager.getInstance().showConfirmDialog(this, new DialogManager.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The list updates at once, while the rows are deleted afterwards on a
                        // background thread.
                        items.removeAll(selected);
                        // The selection is copied before clearSelection, so the delete loop does
                        // not depend on the adapter's selection.
                        final List<FavoriteItem> deleteItems = new ArrayList<>();
                        deleteItems.addAll(selected);

                        adapter.clearSelection();

                        adapter.setSelectionMode(false);
                        adapter.notifyDataSetChanged();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (FavoriteItem item :
                                        deleteItems) {
                                    FavoritesDao.getInstance().deleteItem(SaveActivity.this, item.itemId);
                                }
                            }
                        }).start();
                    }
                });
                return true;
            }
            case R.id.itemSelectAll: {
                adapter.selectAll();
                return true;
            }
            case R.id.itemUnselectAll: {
                adapter.clearSelectionAndRefresh();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
