// Stand-in for the product's text source (outside this module): another name of the one FeatureModel.
package no.callelor.common.model.resources

typealias FeatureModel = no.callelor.common.model.feature.FeatureModel
