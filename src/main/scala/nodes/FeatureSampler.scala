package nodes

import pipelines._
import org.apache.spark.rdd.RDD

/**
 * Picks a random subset of feature indices once and projects every row onto it.
 */
class FeatureSampler(
    baseFeatures: Int,
    sampleFeatures: Int) extends Pipelines.PipelineNode[RDD[Array[DataType]], RDD[Array[DataType]]] with Serializable {

  /**
   * Drawn once per instance, so every row gets the same columns; oversized sampleFeatures keeps
   * all indices.
   */
  val sampleSet = scala.util.Random.shuffle((0 until baseFeatures).toList).take(sampleFeatures)

  def apply(in: RDD[Array[DataType]]): RDD[Array[DataType]] = {
    in.map{r => sampleSet.map{s => r(s)}.toArray } 
  }
}
