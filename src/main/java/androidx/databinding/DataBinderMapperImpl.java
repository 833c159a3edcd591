package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil creates in its static initialiser. It merges the app's
 * own mapper with the mappers that one declares as dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.solrania.snapshot.DataBinderMapperImpl());
  }
}
