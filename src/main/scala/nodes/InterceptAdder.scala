package nodes

import org.apache.spark.rdd.RDD
import pipelines._

class InterceptAdder extends Pipelines.PipelineNode[RDD[Array[DataType]], RDD[Array[DataType]]] with Serializable {

  /**
    * Prepends a constant intercept term of 1.0 to every row.
    *
    * @param in Input data
    * @return Output data
    */
  override def apply(in: RDD[Array[DataType]]): RDD[Array[DataType]] = {
    in.map { v =>
      // An empty row yields just [1.0].
      val out = new Array[DataType](v.length + 1)
      out(0) = 1.0

      var i = 1

      while (i < out.length) {
        // Input element i-1 lands at output slot i, shifting every value right past the intercept.
        out(i) = v(i - 1)
        i = i + 1
      }

      out
    }
  }
}
