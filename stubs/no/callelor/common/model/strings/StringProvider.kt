// Stand-in for the product's text source (outside this module): another name of the one FeatureModel.
package no.callelor.common.model.strings

typealias StringProvider = no.callelor.common.model.feature.FeatureModel
