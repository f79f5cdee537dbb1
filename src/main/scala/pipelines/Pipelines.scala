package pipelines

object Pipelines {
  /**
   * A step of a pipeline that turns an A into a B.
   */
  trait PipelineNode[A, B] {
    def apply(in: A): B
  }
}
