/*
 * Chooses the first screen of the app and passes along which file provider authority to use. The
 * activity is the callback of a REST request for the forms config. A usable response body has its
 * "forms" array parsed into PageSchemaModel items, while a failure or an empty body falls back to
 * FormsUtil.getFormsList. Either way FormsListingActivity starts and this activity finishes. The
 * floating action button instead calls SnapAndLoadLib.init with a DomainDataGenerator and its mock
 * view model.
 */
package com.solrania.snapnload.integration

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solrania.snapnload.R
import com.solrania.snapnload.listing.FormsListingActivity
import com.solrania.snapnload.ocr.model.FormsConfigModel
import com.solrania.snapnload.ocr.model.PageSchemaModel
import com.solrania.snapnload.util.FormsUtil
import com.solrania.snapnload.web.RestClient
import org.apache.commons.lang.StringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Collections

class LandingActivity : AppCompatActivity(), Callback<JsonObject> {
    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        val formsList = FormsUtil.getFormsList(this)
        // Copying into an ArrayList makes sure startFormsListingActivity attaches the list,
        // because it only puts an ArrayList into the intent.
        startFormsListingActivity(formsList.toCollection(ArrayList<PageSchemaModel>()))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        val res = response.body()
        // A null body is handled like a network failure, so the listing still opens with the
        // FormsUtil list.
        res ?: run {
            onFailure(null, null)
            return
        }
        val formsConfigModel = deserializeFormsConfig(res)
        startFormsListingActivity(formsConfigModel.forms)
    }

    private fun startFormsListingActivity(pageSchemaList: List<PageSchemaModel>) {
        val intent = Intent(this, FormsListingActivity::class.java)
        // A missing or empty extra falls back to packageName; for example, an extra of "" yields
        // packageName.
        val authority =
            if (StringUtils.isNotEmpty(this.intent.getStringExtra("EXTRA_FILE_PROVIDER_AUTHORITY"))) {
                this.intent.getStringExtra("EXTRA_FILE_PROVIDER_AUTHORITY")
            } else {
                packageName
            }
        intent.putExtra("EXTRA_FILE_PROVIDER_AUTHORITY", authority)
        // putParcelableArrayListExtra takes only an ArrayList, so any other List type starts the
        // listing with no forms extra.
        if (pageSchemaList is ArrayList<PageSchemaModel>) {
            intent.putParcelableArrayListExtra("forms_schema_list_key", pageSchemaList)
        }
        startActivity(intent)
        finish()
    }

    private fun startFormsActivity() {
        val domainDataGenerator = DomainDataGenerator("1")
        val authority =
            if (StringUtils.isNotEmpty(this.intent.getStringExtra("EXTRA_FILE_PROVIDER_AUTHORITY"))) {
                this.intent.getStringExtra("EXTRA_FILE_PROVIDER_AUTHORITY")
            } else {
                packageName
            }
        // init hands the form the generator as its DomainKnowledgeInterface.
        SnapAndLoadLib.init(this, domainDataGenerator, domainDataGenerator.mockFormViewModel(), authority, "", Mode.WITHOUT_OCR, 0)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            startFormsActivity()
        }
    }

    private fun fetchForms() {
        val callForms = RestClient.getRestAPIService().getFormsConfig(Collections.emptyMap())
        callForms.enqueue(this)
    }

    private fun deserializeFormsConfig(res: JsonObject): FormsConfigModel {
        val formsConfigModel = FormsConfigModel()
        val gson = Gson()
        // Each element of "forms" must be a JSON string whose text is itself a PageSchemaModel
        // JSON, so it is parsed a second time by Gson. If the "forms" member is missing, this
        // returns null and the loop below throws.
        val forms = res.getAsJsonArray("forms")
        for (j in 0 until forms.size()) {
            formsConfigModel.forms.add(
                gson.fromJson(
                    forms[j].asString,
                    PageSchemaModel::class.java
                )
            )
        }
        return formsConfigModel
    }
}
