package no.callelor.feature.formengine.model

data class SubHeader(
        val id: String,
        val headerTitle: String,
        val headerSubTitle: String
) : FormItem(
        key = "sub_header_$id*$headerTitle*$headerSubTitle",
)
