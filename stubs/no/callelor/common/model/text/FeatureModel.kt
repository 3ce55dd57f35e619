// Stand-in for the product's text source (outside this module): other names of the one FeatureModel.
package no.callelor.common.model.text

typealias FeatureModel = no.callelor.common.model.feature.FeatureModel
typealias StringProvider = no.callelor.common.model.feature.FeatureModel
